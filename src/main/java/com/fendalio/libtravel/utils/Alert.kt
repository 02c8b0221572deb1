/*
 * Gathers app-wide helpers in one companion object: form validators, "dd/MM/yyyy" date helpers,
 * and builders for toasts, alerts, progress spinners, notification dialogs, date pickers and image
 * viewers. Each validator checks its fields in a fixed order, shows a Snackbar on the given view
 * for the first rule that fails and returns false, so the order of checks decides which message
 * the user sees. Validators rely on the shared date helpers (isValidDate, getCurrentDate,
 * getCalculatedEarlierDate, getDate12YearsAgo) to compare entered text with today. Several
 * dialogs, widgets and the last context are kept in mutable companion fields, so each show call
 * replaces the previous reference and later calls such as dismissDialog act only on the newest
 * one. Network helpers build a client through APIClient and enqueue asynchronous calls whose
 * callback objects receive the context and the result.
 */
package com.fendalio.libtravel.utils

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.StrictMode
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.Log
import android.util.Patterns
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.google.android.material.snackbar.Snackbar
import com.jsibbold.zoomage.ZoomageView
import com.fendalio.libtravel.R
import com.fendalio.libtravel.activity.DashboardActivity
import com.fendalio.libtravel.activity.immigrationForm.ImmigrationForm
import com.fendalio.libtravel.model.EditPassportNumberModel
import com.fendalio.libtravel.model.UploadCovidReportModel
import com.fendalio.libtravel.utils.retrofit.APIClient
import com.fendalio.libtravel.utils.retrofit.ApiInterface
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.text.ParseException
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.regex.Pattern

/**
 * Holds no instance state; every member sits in the companion object, so callers reach them as
 * Alert.member without creating an instance.
 */
class Alert() {
    companion object {


        /**
         * Uses the short toast duration; the context is only used to create the toast.
         */
        fun showToast(context: Context, message: String)  {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }

        /**
         * Same as showToast but with the long duration, for messages the user needs more time to
         * read.
         */
        fun showLongToast(context: Context, message: String)  {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
        }



        var tvTitle: TextView? = null
        var tvMessage: TextView? = null
        var tvTime: TextView? = null
        /**
         * Assigned only inside showNotificationAlert, so reading it before the first call throws
         * UninitializedPropertyAccessException.
         */
        lateinit var notificationDialog: Dialog
        /**
         * Each dialog builder reassigns this with its own context before reading MODE_TYPE, so it
         * always reflects the most recent caller.
         */
        lateinit var modePrefManager: ModePrefManager
        var llBase: LinearLayout? = null
        /**
         * Assigned by showFinishFormDialog; the OK handler of that dialog reads it to dismiss the
         * dialog it belongs to.
         */
        lateinit var formFinishDialog: Dialog
        /**
         * This and the view fields below are filled by showImmigrationNotesDialog from its layout
         * and hold the views of the latest such dialog.
         */
        lateinit var immigrationNotesDialog: Dialog
        lateinit var tvOkImmigrationDialog: TextView
        lateinit var tvImmigrationDialogTitle: TextView
        lateinit var constraintImmigrationDialog: ConstraintLayout
        lateinit var tvCountOne: TextView
        lateinit var tvInfoEnglish1: TextView
        lateinit var tvInfoFrench1: TextView
        lateinit var tvCountTwo: TextView
        lateinit var tvInfoEnglish2: TextView
        lateinit var tvInfoFrench2: TextView
        /**
         * Assigned by showPrivacyPolicyAndtermsConditions; its OK click listener dismisses
         * whatever dialog this field holds when the tap happens.
         */
        lateinit var privacyPolicyDialog: Dialog
        lateinit var prefManager: PrefManager
        lateinit var activity: Activity
        /**
         * Holds the most recently created progress dialog; both showProgressDialog overloads
         * overwrite it and dismissDialog acts only on it.
         */
        var progressDialog: Dialog? = null
        /**
         * This and the picker fields below are shared by showDatePicker and
         * showDatePickerArrivalDate, so opening one picker replaces the references of the other.
         */
        var datePickerDialog: Dialog? = null
        var tvDoneDatePicker: TextView? = null
        var tvCancelDatePicker: TextView? = null
        var datePicker: DatePicker? = null
        /**
         * Date bound computed at midnight (device time zone) for the current picker;
         * showDatePicker uses it as a minimum or a maximum depending on minMax.
         */
        var minDob: Date? = null
        /**
         * day and month hold zero-padded two-digit strings written by the picker's Done handler,
         * for example day 7 becomes "07".
         */
        var day = ""
        var month = ""
        /**
         * Set by showNotificationAlert, showFinishFormDialog and both date pickers; the
         * notification and form dialogs read it back through non-null assertions.
         */
        var context: Context? = null
        /**
         * Starts as today's date in the device locale and is overwritten with the picked date each
         * time a picker's Done button is pressed.
         */
        var dateOfBirth = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Date())
        /**
         * Sizes the buffer from available() and performs a single read, then decodes the bytes as
         * UTF-8, which is Kotlin's default for String(ByteArray); an IOException yields null
         * instead of propagating.
         */
        fun inputStreamToString(inputStream: InputStream): String? {
            return try {
                val bytes = ByteArray(inputStream.available())
                inputStream.read(bytes, 0, bytes.size)
                String(bytes)
            } catch (e: IOException) {
                null
            }
        }

        /**
         * Runs the sign-up checks in a fixed order and stops at the first failure: photo, names,
         * optional email, user id, phone, date of birth, sex, referral code, password and terms
         * box. The middle name is not checked.
         */
        fun checkSignupValidations(view: View, context: Context, firstName: String, middleName: String, lastName: String,
                                   isEmailAdded: Boolean, email: String, userId: String, isuserIdAvailable: Boolean, phoneNumber: String,
                                   dob: String, sex: String, isReferralEntered: Boolean, referralCodeValue: String, password: String,
                                   isProfileImageAdded: Boolean, isChecked: Boolean): Boolean {
            if (!isProfileImageAdded) {
                showSnackBar(view, context.getString(R.string.please_select_your_photo))
                return false
            } else if (TextUtils.isEmpty(firstName)) {
                showSnackBar(view, context.getString(R.string.please_enter_first_name))
                return false
            } else if (TextUtils.isEmpty(lastName)) {
                showSnackBar(view,context.getString(R.string.please_enter_last_name))
                return false
            }else if(isEmailAdded) {
                if (TextUtils.isEmpty(email)) {
                    showSnackBar(view,context.getString(R.string.please_enter_email))
                    return false
                } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    showSnackBar(view, context.getString(R.string.please_enter_valid_email))
                    return false
                }
            }
            // A new if-chain starts here, so these checks run both when email was skipped and when
            // it passed.
            if (TextUtils.isEmpty(userId)) {
                showSnackBar(view, context.getString(R.string.please_enter_user_id))
                return false
            }
            else if(userId.length < 6) {
                showSnackBar(view,context.getString(R.string.user_id_must_contain_at_leats_six_characters))
                return false
            } else if (!isuserIdAvailable) {
                showSnackBar(view, context.getString(R.string.user_id_already_taken))
                return false
            }

            else if (TextUtils.isEmpty(phoneNumber)) {
                showSnackBar(view, context.getString(R.string.please_enter_number))
                return false
            } else if (phoneNumber.length < 8) {
                showSnackBar(view,context.getString(R.string.mobile_number_length))
                return false
            }
             else if (TextUtils.isEmpty(dob)) {
                showSnackBar(view, context.getString(R.string.please_select_dob))
                return false
            } else if(!isValidDate(dob)) {
                showSnackBar(view,context.getString(R.string.please_enter_valid_date_of_birth))
                return false
            }else if (isDateEnteredFutureDate(dob)) {
                showSnackBar(view,context.getString(R.string.please_enter_valid_dob))
                return false
            } else if (getAge(dob) < 18) { 
                showSnackBar(view,context.getString(R.string.age_must_be_eighteen_year_old))
                return false
            } 
            else if (TextUtils.isEmpty(sex)) {
                showSnackBar(view, context.getString(R.string.please_select_gender))
                return false
            } 
            else if (isReferralEntered && referralCodeValue.isEmpty()) {
                showSnackBar(view,context.getString(R.string.please_enter_referral_code))
                return false
            }
            else if (TextUtils.isEmpty(password)) {
                showSnackBar(view, context.getString(R.string.please_enter_password))
                return false
            } else if (password.length < 6) {
                showSnackBar(view,context.getString(R.string.password_length))
                return false
            }
            else if (!isChecked) {
                showSnackBar(view, context.getString(R.string.please_agree_terms))
                return false
            }
            return true
        }

      

        /**
         * Computes whole years as the year difference, minus one when today's day-of-year is
         * earlier than the birth day-of-year. Example: birth on day 200 of year Y and today on day
         * 150 of year Y+20 gives 20 - 1 = 19.
         */
        private fun getAge(dobString: String): Int {
            var date: Date? = null
            // Uses the device's default locale and time zone, unlike getCurrentDate, which builds
            // its string from a fixed time zone.
            val sdf = SimpleDateFormat("dd/MM/yyyy")
            try {
                date = sdf.parse(dobString)
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            // An unparseable string is reported as age 0 rather than as an error, so callers must
            // treat 0 as "not old enough".
            if (date == null) return 0
            val dob = Calendar.getInstance()
            val today = Calendar.getInstance()
            dob.time = date
            dob[dob[Calendar.YEAR], dob[Calendar.MONTH]] = dob[Calendar.DAY_OF_MONTH]
            var age = today[Calendar.YEAR] - dob[Calendar.YEAR]
            // Comparing day-of-year means the birthday counts as reached on the same numbered day
            // of the year, which can shift by one around 29 February in leap years.
            if (today[Calendar.DAY_OF_YEAR] < dob[Calendar.DAY_OF_YEAR]) {
                age--
            }
            return age
        }

        /**
         * The result depends entirely on DateValidatorRegex.isValid; every validator here uses it
         * before parsing a date with SimpleDateFormat.
         */
        fun isValidDate(value: String?): Boolean {
            return DateValidatorRegex.isValid(value)
        }

        /**
         * Parses both the entered text and today's string with the same pattern, so both are
         * midnight values and time of day plays no part. Today's date returns false and tomorrow's
         * returns true. Unparseable text throws ParseException, so callers check isValidDate
         * first.
         */
        fun isDateEnteredFutureDate(value: String?) : Boolean {
            val sdf = SimpleDateFormat("dd/MM/yyyy")
            val enteredDate = sdf.parse(value)
            // Today comes from getCurrentDate, which reads the calendar in the Africa/Monrovia
            // zone, so near midnight "today" can differ from the device's local date.
            val currentDate =sdf.parse(getCurrentDate())
            if(enteredDate.after(currentDate)) {
               return true
            }
            return false
        }

        /**
         * Checks the username for emptiness only, then requires a password of at least 6
         * characters.
         */
        fun checkNPHILLoginValidations(view: View, context: Context, username: String, password: String): Boolean {
            if (TextUtils.isEmpty(username)) {
                showSnackBar(view,context.getString(R.string.please_enter_username))
                return false
            }
            else if (TextUtils.isEmpty(password)) {
                showSnackBar(view,context.getString(R.string.please_enter_password))
                return false
            }
            else if (password.length < 6) {
                showSnackBar(view,context.getString(R.string.password_length))
                return false
            }
            return true
        }

        /**
         * Requires a non-empty phone number of at least 8 characters, the same rule used in
         * sign-up and the contact form.
         */
        fun checkSubmitOTPValidations(view: View, context: Context, phoneNumber: String): Boolean {
            if (TextUtils.isEmpty(phoneNumber)) {
                showSnackBar(view,context.getString(R.string.please_enter_number))
                return false
            }
            else if (phoneNumber.length < 8) {
                showSnackBar(view,context.getString(R.string.mobile_number_length))
                return false
            }
            return true
        }

        /**
         * The hint does two jobs: it is appended to the "please enter" message, and the email
         * format is tested only when it equals the localized email_address string.
         */
        fun checkForgetPasswordValidations(view: View,
                                           context: Context,
                                           credentialType: String, credentials: String,
                                           hint: String): Boolean {
            if (TextUtils.isEmpty(credentialType)) {
                showSnackBar(view,context.getString(R.string.please_choose_recovery_type))
                return false
            }
            else if (TextUtils.isEmpty(credentials)) {
                showSnackBar(view,context.getString(R.string.please_enter) + " " + hint)
                return false
            }
            else if (hint == context.getString(R.string.email_address)) {
                if (!Patterns.EMAIL_ADDRESS.matcher(credentials).matches()) {
                    showSnackBar(view,context.getString(R.string.please_enter_valid_email))
                    return false
                }
            }
            return true
        }

        /**
         * Checks that a credential type was picked and a value typed, that the value matches the
         * stored login user id or passport number for the matching hint, and that a date of birth
         * was entered and passes isValidDate.
         */
        fun checkUpdatePhoneNumberValidations(view: View,
                                              context: Context,
                                              credentialType: String,
                                              credentials: String,
                                              dob : String,
                                              hint: String): Boolean {
            // Reassigns the shared prefManager with this context before the stored values are read
            // below.
            prefManager = PrefManager(context)
            if (TextUtils.isEmpty(credentialType)) {
                showSnackBar(view,context.getString(R.string.please_select_credential_type))
                return false
            }
            else if (TextUtils.isEmpty(credentials)) {
                showSnackBar(view,context.getString(R.string.please_enter) + " " + hint)
                return false
            }
            else if (hint == context.getString(R.string.user_id)
                && credentials != prefManager.getPreferenceData(SharedPreferencesKey.LOGIN_USER_ID)) {
                showSnackBar(view,context.getString(R.string.please_enter_valid_user_id))
                return false
            }
            else if (hint == context.getString(R.string.passport_number)
                && credentials != prefManager.getPreferenceData(SharedPreferencesKey.USER_PASSPORT_NUMBER)) {
                showSnackBar(view,context.getString(R.string.please_enter_valid_passport_number))
                return false
            }
           else if (TextUtils.isEmpty(dob)) {
                showSnackBar(view,context.getString(R.string.please_select_dob))
                return false
            }
            else if(!isValidDate(dob)) {
                showSnackBar(view,context.getString(R.string.please_enter_valid_date_of_birth))
                return false
            }

            return true
        }

        /**
         * Checks the new password length before the confirmation, so a short password is reported
         * even when the confirmation is empty.
         */
        fun checkSavePasswordValidations(view: View,
                                         context: Context,
                                         password: String, confirmPassword: String): Boolean {
            if (TextUtils.isEmpty(password)) {
                showSnackBar(view,context.getString(R.string.please_enter_new_password))
                return false
            }
            else if (password.length < 6) {
                showSnackBar(view,context.getString(R.string.new_password_length))
                return false
            }
            else if (TextUtils.isEmpty(confirmPassword)) {
                showSnackBar(view,context.getString(R.string.please_confirm_password))
                return false
            }
            else if (password != confirmPassword) {
                showSnackBar(view,context.getString(R.string.password_does_not_match))
                return false
            }
            return true
        }

        /**
         * Login only checks that both fields are non-empty; any length or format rules are left to
         * the server.
         */
        fun checkLoginValidations(view: View, context: Context, credential: String, password: String): Boolean {
            if (TextUtils.isEmpty(credential)) {
                showSnackBar(view,context.getString(R.string.please_enter_required_credential))
                return false
            }
            else if (TextUtils.isEmpty(password)) {
                showSnackBar(view,context.getString(R.string.please_enter_password))
                return false
            }
            return true
        }


        /**
         * Moves the date back by days by setting the day of month directly; the lenient Calendar
         * rolls out-of-range values into earlier months, so day 3 minus 5 becomes the 29th or 30th
         * of the previous month.
         */
        fun getCalculatedDate(dateFormat: String?, days: Int): String {
            val cal = Calendar.getInstance(TimeZone.getTimeZone("Africa/Monrovia"))
            // The formatter keeps the device's default time zone, so the Monrovia zone only
            // affects the calendar arithmetic and the instant is then printed in local time.
            val s = SimpleDateFormat(dateFormat)
            cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) - days)
            return s.format(Date(cal.timeInMillis))
        }

        /**
         * Adds days rather than subtracting them, so callers pass a negative count for the past:
         * -14 gives two weeks ago and +3 gives three days ahead.
         */
        fun getCalculatedEarlierDate(dateFormat: String?, days: Int): String {
            val cal = Calendar.getInstance(TimeZone.getTimeZone("Africa/Monrovia"))
            val s = SimpleDateFormat(dateFormat)
            cal.add(Calendar.DATE, + days)
            return s.format(Date(cal.timeInMillis))
        }


        /**
         * Shifts by whole years, with negatives going back; Calendar.add clamps an invalid day, so
         * 29 February moved to a non-leap year becomes 28 February.
         */
        fun getCalculatedDateUsingYear(dateFormat: String?, year: Int): String? {
            val cal = Calendar.getInstance(TimeZone.getTimeZone("Africa/Monrovia"))
            val s = SimpleDateFormat(dateFormat)
            cal.add(Calendar.YEAR, year)

            return s.format(Date(cal.timeInMillis))
        }

        /**
         * Checks country, arrival date (length 10 and isValidDate) and departure date
         * (isValidDate), then the date range: neither date may be earlier than 14 days ago and
         * departure may not precede arrival.
         */
        fun checkAddcountryValidations(view: View,
                                       context: Context,
                                       countryName: String,
                                       arrivalDate: String,
                                       departureDate: String): Boolean {
             if(TextUtils.isEmpty(countryName)) {
                showSnackBar(view,context.getString(R.string.please_enter_country_name))

                return false
            }
            else if (TextUtils.isEmpty(arrivalDate)) {
                showSnackBar(view,context.getString(R.string.please_enter_arrival_date))
                return false
            }
             else if(arrivalDate.length != 10) {
                 showSnackBar(view,context.getString(R.string.please_enter_valid_date_of_arrival))
                 return false
             }
             else if(!isValidDate(arrivalDate)) {
                 showSnackBar(view,context.getString(R.string.please_enter_valid_date_of_arrival))
                 return false
             }
             else if (TextUtils.isEmpty(departureDate)) {
                showSnackBar(view,context.getString(R.string.please_enter_departure_date))
                return false
            }
             else if(!isValidDate(departureDate)) {
                 showSnackBar(view,context.getString(R.string.please_enter_valid_date_of_departure))
                 return false
             }
            else {

                 // Parsing is reached only after both dates passed isValidDate, so this block
                 // relies on that earlier guarantee.
                 val sdf = SimpleDateFormat("dd/MM/yyyy")
                 val startDate = sdf.parse(arrivalDate)
                 val endDate = sdf.parse(departureDate)

                 // The cutoff is formatted and reparsed, which drops the time of day so it is
                 // midnight 14 days ago. A date exactly 14 days back is not before the cutoff and
                 // is accepted; 15 days back is rejected.
                 val twoWeeksBefore = sdf.parse(getCalculatedEarlierDate("dd/MM/yyyy",-14))

                 if (startDate.before(twoWeeksBefore)) {
                     showSnackBar(view,context.getString(R.string.arrival_date_should_not_be_before_last_14_days))
                     return false
                 }
                 else if (endDate.before(twoWeeksBefore)) {
                     showSnackBar(view,context.getString(R.string.departure_date_should_not_be_before_last_14_days))
                     return false
                 }
                 else if (endDate.before(startDate)) {
                     showSnackBar(view,context.getString(R.string.please_enter_valid_date_of_departure))
                     return false
                 }

            }

            return true
        }

        /**
         * Checks passport, contact, next-of-kin, embarkation and seat fields in order, then the
         * caller-supplied flags, then either the airport-testing checkbox or the uploaded reports.
         * embarkationCityId is passed in but not tested by any check in this method.
         */
        fun checkAddFormvalidations(view: View,
                                    context: Context,
                                    passportNumber: String,
                                    nationality: String,
                                    liberiacontactnumber: String,
                                    homeCountryContactNumber: String,
                                    occupation: String,
                                    fulladdress: String,
                                    nextkinName: String,
                                    nextkinRelation: String,
                                    nextKinPhone: String,
                                    embarkationCountryId: String,
                                    embarkationCityId: String,
                                    embarkationDateTravel: String,
                                    flightVesselVehicleNumber: String,
                                    seatNbr: String,
                                    isTransitAnyCountryRequired: Boolean,
                                    isSymptomsYes: Boolean,
                                    anyChildFieldEmpty: Boolean,
                                    isSubjectedToCovidTestChecked: Boolean,
                                    isExemptTraveler: String,
                                    parentChildCovidResultList: ArrayList<UploadCovidReportModel>,
                                    isLiberiaTravelledBefore: Boolean,
                                    isHavingCaseId: Boolean,
                                    caseId: String): Boolean {
          if (TextUtils.isEmpty(passportNumber)) {
              showSnackBar(view,context.getString(R.string.please_enter_passport_number))
              return false
          }

              else if(isSpecialCharacterPresent(passportNumber)) {
                  showSnackBar(view,context.getString(R.string.please_enter_valid_passport_number))
                  return false
              }

          else if (TextUtils.isEmpty(nationality)) {
                showSnackBar(view,context.getString(R.string.please_enter_your_nationality))

                return false
            }
            else if (TextUtils.isEmpty(liberiacontactnumber)) {
                showSnackBar(view,context.getString(R.string.please_enter_liberia_contact_number))
                return false
            }
            else if (liberiacontactnumber.length < 8) {
                showSnackBar(view,context.getString(R.string.mobile_number_length))
                return false
            }
            else if (TextUtils.isEmpty(homeCountryContactNumber)) {
                // The home-country number only has to be non-empty; the 8-character minimum
                // applies to the Liberia and next-of-kin numbers.
                showSnackBar(view,context.getString(R.string.please_enter_home_contact_number))
                return false
            }
            else if (TextUtils.isEmpty(occupation)) {
                showSnackBar(view,context.getString(R.string.please_enter_your_occupation))
                return false
            }
            else if (TextUtils.isEmpty(fulladdress)) {
                showSnackBar(view,context.getString(R.string.please_enter_your_full_address_in_liberia))
                return false
            }
            else if (TextUtils.isEmpty(nextkinName)) {
                showSnackBar(view,context.getString(R.string.please_enter_next_kin_name))
                return false
            }
            else if (TextUtils.isEmpty(nextkinRelation)) {
                showSnackBar(view,context.getString(R.string.please_enter_next_kin_relationship))
                return false
            }
            else if (TextUtils.isEmpty(nextKinPhone)) {
                showSnackBar(view,context.getString(R.string.please_enter_next_kin_phone))
                return false
            } else if (nextKinPhone.length < 8) {
                showSnackBar(view,context.getString(R.string.mobile_number_length))
                return false
            }
            else if (TextUtils.isEmpty(embarkationCountryId)) {
                showSnackBar(view,context.getString(R.string.please_select_embarkation_country))
                return false
            }
            else if (TextUtils.isEmpty(embarkationDateTravel)) {
                showSnackBar(view,context.getString(R.string.please_enter_embarkation_date))
                return false
            }
            else if(embarkationDateTravel.length != 10) {
                showSnackBar(view,context.getString(R.string.please_enter_valid_embarkation_date))
                return false
            }  else if(!isValidDate(embarkationDateTravel)) {
                showSnackBar(view,context.getString(R.string.please_enter_valid_embarkation_date))
                return false
            }
            else if (TextUtils.isEmpty(flightVesselVehicleNumber)) {
                showSnackBar(view,context.getString(R.string.please_enter_flight_vessel_number))
                return false
            }
            else if (TextUtils.isEmpty(seatNbr)) {
                showSnackBar(view,context.getString(R.string.please_enter_seat_number))
                return false
            }

            else if (isTransitAnyCountryRequired) {
                showSnackBar(view,context.getString(R.string.please_enter_city_country_name_where_transited))
                return false
            }
            else if (isLiberiaTravelledBefore && isHavingCaseId && caseId.isEmpty()) {
                showSnackBar(view,context.getString(R.string.please_enter_case_id))
                return false
            }
            else if (isSymptomsYes) {
                showSnackBar(view,context.getString(R.string.please_select_symptoms))
                return false
            }

            else if (anyChildFieldEmpty) {
                showSnackBar(view,context.getString(R.string.please_enter_passport_number_of_all_children))
                return false
            }
            else {
                // Only the exact EXEMPT_TRAVELER_NO value leads to the checkbox rule; any other
                // value, including an empty string, requires uploaded reports for every selected
                // person instead.
                if(isExemptTraveler == Constants.EXEMPT_TRAVELER_NO) {

                    if (!isSubjectedToCovidTestChecked) {

                        showSnackBar(view,context.getString(R.string.please_check_subjected_to_covid_testing_at_the_airport))
                        return false
                    }
                }
                else {

                    // The helper shows its own Snackbar naming the person, so no message is shown
                    // here.
                    if(!areAllreportsUploaded(context, view, parentChildCovidResultList)) {

                        return false

                    }

                }

            }

            return true
        }

        /**
         * Shows the image in a full-screen dialog with a transparent background. Glide loads it
         * asynchronously, so the dialog may appear before the picture arrives. Touches outside do
         * not close it, while the cancel icon and the back key do.
         */
        fun imageFullScreen(context: Context, imageurl: String) {
            val dialog = Dialog(context)
            dialog.setContentView(R.layout.image_dialog)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window!!.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
            dialog.window!!.attributes.gravity = Gravity.CENTER
            dialog.setCanceledOnTouchOutside(false)
            val ivCancle = dialog.findViewById<ImageView>(R.id.ivCancle)
            val ivFullscreen = dialog.findViewById<ImageView>(R.id.ivFullscreen)
            Glide.with(context).load(imageurl).into(ivFullscreen)
            ivCancle.setOnClickListener { dialog.dismiss() }
            dialog.show()
        }


        /**
         * Walks the list in order and stops at the first selected entry with a null or empty
         * imagePath, naming that person in the Snackbar. Unselected entries are ignored and an
         * empty list passes.
         */
        private fun areAllreportsUploaded(context: Context,
                                               view: View,
                                               parentChildCovidResultList: java.util.ArrayList<UploadCovidReportModel>): Boolean {
            parentChildCovidResultList.forEach {
                if (it.isSelected) {
                if (it.imagePath.isNullOrEmpty()) {
                        showSnackBar(view,context.getString(R.string.please_upload_covid_report_for) + it.user_name)
                        // This return exits the whole function, because forEach is inline and the
                        // lambda is not labelled.
                        return false
                    }
                }
            }
            return true
        }

        /**
         * Checks photo, name and date of birth, then requires the birth date to lie between twelve
         * years ago and today, both ends included, and only then checks the sex field.
         */
        fun checkAddChildValidations(view: View,
                                     context: Context,
                                     childName: String,
                                     childDOB: String,
                                     childSex: String, isChildImageAdded: Boolean): Boolean {
             if(!isChildImageAdded) {
                showSnackBar(view,context.getString(R.string.please_select_child_photo))

                return false
            }
           else  if (TextUtils.isEmpty(childName)) {
                showSnackBar(view,context.getString(R.string.please_enter_child_name))
                return false
            }
            else if (TextUtils.isEmpty(childDOB)) {
                showSnackBar(view,context.getString(R.string.please_enter_child_dob))
                return false
            }
            else if(childDOB.length != 10) {
                showSnackBar(view,context.getString(R.string.please_enter_valid_dob))
                return false
            }
            else if(!isValidDate(childDOB)) {
                showSnackBar(view,context.getString(R.string.please_enter_valid_dob))
                return false
            }
            else {

                val sdf = SimpleDateFormat("dd/MM/yyyy")
                val startDate = sdf.parse(childDOB)

                // Both bounds are reparsed from strings built in the Africa/Monrovia zone, so they
                // are midnight values; a child born exactly twelve years ago today is not before
                // the bound and is accepted.
                val twelveYearsAgo = sdf.parse(getDate12YearsAgo())
              val currentDate =sdf.parse(getCurrentDate())

                if (startDate.before(twelveYearsAgo)) {
                    showSnackBar(view,context.getString(R.string.child_between_this_age_limit_is_allowed))
                    return false
                }
               else if (startDate.after(currentDate)) {
                showSnackBar(view,context.getString(R.string.please_enter_valid_dob))
                return false
                }

            }

            // This check is outside the if-chain above, so it runs only after every date rule has
            // passed.
            if (TextUtils.isEmpty(childSex)) {
                showSnackBar(view,context.getString(R.string.please_select_gender))
                return false
            }

            return true
        }

        /**
         * Email is optional here: an empty address passes, and only a non-empty one must match the
         * email pattern.
         */
        fun checkContactUsValidations(view: View,
                                      context: Context,
                                      name: String,
                                      emailAddress: String,
                                      phoneNumber: String,
                                      message: String): Boolean {
           if (TextUtils.isEmpty(name)) {
               showSnackBar(view,context.getString(R.string.please_enter_name))
               return false
           }
          else if (!TextUtils.isEmpty(emailAddress) && !Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches()) {
              showSnackBar(view,context.getString(R.string.please_enter_valid_email))
              return false
           }
          else if (TextUtils.isEmpty(phoneNumber)) {
              showSnackBar(view,context.getString(R.string.please_enter_number))
              return false
           }
          else if (phoneNumber.length < 8) {
              showSnackBar(view,context.getString(R.string.mobile_number_length))
              return false
           }
           else if (TextUtils.isEmpty(message)) {
               showSnackBar(view,context.getString(R.string.please_enter_message))
            return false
           }
            return true
        }


        /**
         * Builds the date string by hand from the Africa/Monrovia calendar, padding day and month
         * to two digits. For example month index 2 and day 7 give "07/03/" followed by the current
         * year minus 12.
         */
        private fun getDate12YearsAgo(): String {

            val cal = Calendar.getInstance(TimeZone.getTimeZone("Africa/Monrovia"))
            // Adding zero days leaves the calendar unchanged.
            cal.add(Calendar.DATE, + 0)
            var YEAR = (cal[Calendar.YEAR]).toString()

            var Month = (cal[Calendar.MONTH] + 1).toString() // + 1 added to get correct month
            // as in Calendar, month starts from 0-11
            var Day = (cal[Calendar.DAY_OF_MONTH]).toString()
            // Calendar months run 0 to 11, so the check is on the shifted value: months 1 to 9 get
            // a leading zero.
            if ((cal[Calendar.MONTH] + 1) < 10) {
                Month = "0$Month"

            }
            if (cal[Calendar.DAY_OF_MONTH] < 10) {
                Day = "0$Day"
            }

            showLog("TwelveYearsAgo",Day + "/" + Month + "/" + (YEAR.toInt() - 12))

            return Day + "/" + Month + "/" + (YEAR.toInt() - 12)
        }

        /**
         * Same construction as getDate12YearsAgo without the year shift; both date validators and
         * isDateEnteredFutureDate parse this string as "today".
         */
        private  fun getCurrentDate(): String {

            val cal = Calendar.getInstance(TimeZone.getTimeZone("Africa/Monrovia"))
            cal.add(Calendar.DATE, + 0)
            var YEAR = (cal[Calendar.YEAR]).toString()

            var Month = (cal[Calendar.MONTH] + 1).toString() // + 1 added to get correct month
            // as in Calendar, month starts from 0-11
            var Day = (cal[Calendar.DAY_OF_MONTH]).toString()
            if ((cal[Calendar.MONTH] + 1) < 10) {
                Month = "0$Month"

            }
            if (cal[Calendar.DAY_OF_MONTH] < 10) {
                Day = "0$Day"
            }

            showLog("TwelveYearsAgo",Day + "/" + Month + "/" + (YEAR.toInt()))

            return Day + "/" + Month + "/" + (YEAR.toInt())
        }

        /**
         * Checks the account holder's passport number first, appending " for " and the stored user
         * name to the message, then each child's number through areChildPassportNumbersValid.
         */
        fun checkUpdatePassportNumberValidations(view: View, context: Context,
                                                 passportNumber: String,
                                                 editPassportNumberChildList: ArrayList<EditPassportNumberModel>): Boolean {
            if (TextUtils.isEmpty(passportNumber)) {
                // A new PrefManager is created for each message rather than reusing the shared
                // prefManager field.
                showSnackBar(view, context.getString(R.string.please_enter_passport_number) + " for " + PrefManager(context).getPreferenceData(SharedPreferencesKey.USER_NAME))
                return false
            }
                else if (isSpecialCharacterPresent(passportNumber)) {
                showSnackBar(view, context.getString(R.string.please_enter_valid_passport_number)+ " for " + PrefManager(context).getPreferenceData(SharedPreferencesKey.USER_NAME))
                return false
            }
            else if(!areChildPassportNumbersValid(context,view,editPassportNumberChildList)) {
                return false
            }
            return true
        }

        /**
         * Only children with isPassportNumberAvailable set are checked; the first empty or
         * comma/at/period-containing number stops the loop with a message naming that child.
         */
        private fun areChildPassportNumbersValid(context: Context, view: View, editPassportNumberChildList: ArrayList<EditPassportNumberModel>): Boolean {
            editPassportNumberChildList.forEach {
                if (it.isPassportNumberAvailable) {

                    if(TextUtils.isEmpty(it.passportNumber)) {

                        showSnackBar(view,context.getString(R.string.please_enter_passport_number) + " for " + it.userName)
                        return false
                    }
                    else if(isSpecialCharacterPresent(it.passportNumber)) {

                        showSnackBar(view,context.getString(R.string.please_enter_valid_passport_number) + " for " + it.userName)
                        return false
                    }
                }

            }
            return true
        }

        /**
         * The report date is checked only for being empty or shorter than 10 characters; it is not
         * passed to isValidDate, so ten characters in any form pass.
         */
        fun checkUploadCovidReportValidations(view: View, context: Context, parentReportDate: String, isParentReportImageAdded: Boolean): Boolean {
            if (TextUtils.isEmpty(parentReportDate)) {

                showSnackBar(view, context.getString(R.string.please_enter_your_covid_report_date))

                return false
            }
            else if (parentReportDate.length < 10) {
                showSnackBar(view, context.getString(R.string.please_enter_valid_report_date))
                return false
            }
           else if(!isParentReportImageAdded) {
                showSnackBar(view, context.getString(R.string.please_select_your_covid_report))
                return false
            }
            return true
        }

        /**
         * Snackbar searches up from the given view for a suitable parent, so any view inside the
         * current screen can be passed.
         */
        fun showSnackBar(view: View, message: String) {
            Snackbar.make(view, message, Snackbar.LENGTH_LONG).show()
        }


        /**
         * Requests the full-screen window flag, which hides the status bar for this activity.
         */
        fun setBackGroundFullScreen(activity: Activity) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                activity.window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                )
            }
        }

      

        /**
         * Shows a modal alert whose only button ends the app's task. The title is the app name
         * coloured through an HTML font tag. The dialog cannot be cancelled by back or outside
         * touch.
         */
        fun alertDialog(context: Context?, msg: String?) {
            val builder = android.app.AlertDialog.Builder(context)
            builder.setTitle(Html.fromHtml("<font color='#002768'>" + context?.getString(R.string.app_name) + "</font>"))
            builder.setMessage(msg)
            // The context is cast to Activity so finishAffinity can close every activity of this
            // task; passing a non-Activity context throws ClassCastException on the tap.
            builder.setPositiveButton(context!!.getString(R.string.ok)) { _, _ -> (context as Activity).finishAffinity() }
            val dialog: android.app.AlertDialog = builder.create()
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        }

        /**
         * Shows a non-cancellable alert whose only button opens the app's store page; the dialog
         * closes on the tap, as alert dialog buttons do.
         */
        fun alertDialogRedirectToGooglePlay(context: Context?, msg: String?) {
            val builder = android.app.AlertDialog.Builder(context)
            builder.setTitle(Html.fromHtml("<font color='#002768'>" + context?.getString(R.string.app_name) + "</font>"))
            builder.setMessage(msg)
            builder.setPositiveButton(context!!.getString(R.string.update)) { _, _ -> openAppInGooglePlay(context)}
            val dialog: android.app.AlertDialog = builder.create()
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        }

        /**
         * Tries the market: scheme first and falls back to the https store page if no app handles
         * it; if that also has no handler the second ActivityNotFoundException is not caught.
         */
        fun openAppInGooglePlay(context: Context)  {
             try {
                 context.startActivity(
                     Intent(
                         Intent.ACTION_VIEW,
                         Uri.parse("market://details?id=" + "com.fendalio.libtravel")
                     )
                 )
             } catch (exception: ActivityNotFoundException) {
                 context.startActivity(
                     Intent(
                         Intent.ACTION_VIEW,
                         Uri.parse("https://play.google.com/store/apps/details?id=" + "com.fendalio.libtravel")
                     )
                 )
             }
         }

        /**
         * Unlike alertDialog, this one is cancellable and its OK button only closes it.
         */
        fun showInfoAlertDialog(context: Context?, msg: String?) {
            val builder = android.app.AlertDialog.Builder(context)

            builder.setTitle(Html.fromHtml("<font color='#002768'>" + context?.getString(R.string.app_name) + "</font>"))
            builder.setMessage(msg)
            builder.setPositiveButton(context!!.getString(R.string.ok)) { _, _ -> }
            builder.create().show()
        }

        /**
         * Renders msg as HTML, trims surrounding whitespace and shows it. Any exception while
         * building or showing the dialog is swallowed, so the user then sees nothing.
         */
        fun showNameAlertDialog(context: Context?, msg: String?) {
            try {
                val builder = android.app.AlertDialog.Builder(context)
                builder.setTitle(Html.fromHtml("<font color='#002768'>" + context?.getString(R.string.app_name) + "</font>"))
                // A null msg becomes the text "null" through toString, which is then shown as the
                // message.
                val spannedMessage = getSpannedText(msg.toString())
                builder.setMessage(spannedMessage?.trim())
                builder.setPositiveButton("OK") { dialog, _ -> dialog.dismiss() }
                builder.create().show()
            } catch (e: Exception) {
            }
        }

        /**
         * Uses the compact HTML mode on API 24 and above and the older single-argument call below
         * it; the result is not null even though the declared type allows it.
         */
        fun getSpannedText(text: String): Spanned? {
            val result: Spanned
            result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT)
            } else {
                Html.fromHtml(text)
            }
            return result
        }

        
        /**
         * Behaves the same as showInfoAlertDialog: cancellable, with an OK button that only closes
         * the dialog.
         */
        fun showErrorAlertDialog(context: Context?, msg: String?) {
            val builder = android.app.AlertDialog.Builder(context)
            builder.setTitle(Html.fromHtml("<font color='#002768'>" + context?.getString(R.string.app_name) + "</font>"))
            builder.setMessage(msg)
            builder.setPositiveButton(context!!.getString(R.string.ok)) { _, _ -> }
            builder.create().show()
        }

        /**
         * Creates a full-screen transparent spinner that neither back nor outside touch can close,
         * so only dismissDialog removes it. Calling it twice without dismissing leaves the first
         * dialog on screen with no field pointing to it.
         */
        fun showProgressDialog(context: Context) {
            progressDialog = Dialog(context)
            progressDialog?.setContentView(R.layout.show_process_dialog)
            progressDialog?.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            progressDialog?.window!!.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
            progressDialog?.window!!.attributes.gravity = Gravity.CENTER
            progressDialog?.setCancelable(false)
            progressDialog?.setCanceledOnTouchOutside(false)
            progressDialog?.show()
        }

        /**
         * Sends the payment details and returns at once; the result is handled only by
         * PaymentNotificationCallback on its own thread of control.
         */
        fun showPaymentNotification(
            userId: String,
            paymentReferenceID: String, totalPaymentAmount: String) {
            val apiInterface = APIClient.getClient().create(ApiInterface::class.java)
            apiInterface.paymentNotification(
                userId,
                paymentReferenceID, totalPaymentAmount
            ).enqueue(PaymentNotificationCallback())
        }

        // Function to check whether string contains a special character or not
        fun isSpecialCharacterPresent(text: String): Boolean {

            // Only comma, at sign and period count; for example "AB12.3" returns true while
            // "AB-123" returns false. The case-insensitive flag has no effect on these characters.
            val exp = "[,@.]"
            val p = Pattern.compile(exp, Pattern.CASE_INSENSITIVE)
            val m = p.matcher(text)

            return m.find()
        }

        /**
         * Unlike the one-argument overload, this one does not disable cancelling, so the user can
         * close it with back or an outside touch. The message goes into tvProgressMessage, which
         * must exist in the layout for it to show.
         */
        fun showProgressDialog(context: Context, message: String) {
            progressDialog = Dialog(context)
            progressDialog?.setContentView(R.layout.show_process_dialog)
            progressDialog?.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            progressDialog?.window!!.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
            progressDialog?.window!!.attributes.gravity = Gravity.CENTER
            val tvMsg = progressDialog?.findViewById<TextView>(R.id.tvProgressMessage)
            tvMsg?.text = message
            progressDialog?.show()
        }

        /**
         * Closes only the dialog in progressDialog and only when it is showing; exceptions from
         * dismissing, for example when its window is already gone, are swallowed.
         */
        fun dismissDialog() {
            try {
                if (progressDialog != null && progressDialog!!.isShowing) {
                    progressDialog?.dismiss()
                }
            } catch (e: Exception) {
            }
        }

        /**
         * Returns a File under the app-specific Pictures/LibTravel folder, creating the folder
         * when needed. A failed mkdirs is only logged, and the file itself is not created here.
         */
        fun getPhotoFileUri(context: Context, fileName: String): File? {
            // Get safe storage directory for photos
            // Use `getExternalFilesDir` on Context to access package-specific directories.
            val mediaStorageDir =
                File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "LibTravel")

            // Create the storage directory if it does not exist
            if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
                Log.d("LibTravel", "failed to create directory")
            }

            // Return the file target for the photo based on filename
            return File(mediaStorageDir.path + File.separator + fileName)
        }

        /**
         * Encodes the bitmap as PNG into memory, then writes it to a cache file named from the
         * current time in milliseconds. The whole encoded image is held in memory while it is
         * written.
         */
        @Throws(IOException::class)
        fun getFileFromBitmap(context: Context, bitmap: Bitmap): File? {
            val file = File(context.cacheDir, System.currentTimeMillis().toString() + ".jpg")
            file.createNewFile()
            val bos = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bos)
            val bitmapData = bos.toByteArray()

            val fos = FileOutputStream(file)
            fos.write(bitmapData)
            fos.flush()
            fos.close()

            return file
        }

       

        /**
         * Loads the typeface from assets on every call; a missing asset makes createFromAsset
         * throw a RuntimeException.
         */
        fun setButtonFonts(context: Context, btn: Button) {
            val typeface = Typeface.createFromAsset(context.assets, "Gotham-Medium_0.ttf")
            btn.typeface = typeface
        }

       
      

        /**
         * Same as setButtonFonts but for a TextView.
         */
        fun setTextViewFonts(context: Context, textView: TextView) {
            val typeface = Typeface.createFromAsset(context.assets, "Gotham-Medium_0.ttf")
            textView.typeface = typeface
        }

        /**
         * Reads versionName for a fixed package id; if the installed package id differs,
         * getPackageInfo throws NameNotFoundException.
         */
        @Throws(PackageManager.NameNotFoundException::class)
        fun getAppBuildDetail(context: Context): String {
            return context.packageManager.getPackageInfo("com.fendalio.libtravel", 0).versionName
        }

        /**
         * Chooses the layout from the title, themes it from the stored MODE_TYPE and shows it. It
         * cannot be cancelled, so the OK text is the only way out. Both layouts must contain every
         * id looked up below, or the non-null view references fail.
         */
        fun showNotificationAlert(contexts: Context, time: String, title: String, message: String) {
            Alert.context = contexts
            notificationDialog = Dialog(context!!)
            // This layout test is case-sensitive while the message test below ignores case, so a
            // title such as "Incidence Management" gets the assessment layout but an HTML-rendered
            // message.
            if (title.contains("incidence management")) {
                notificationDialog.setContentView(R.layout.incidence_management_dialog)
            } else {
                notificationDialog.setContentView(R.layout.assesment_dialog)
            }
            notificationDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            notificationDialog.window!!.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
            notificationDialog.window!!.attributes.gravity = Gravity.CENTER
            modePrefManager = ModePrefManager(context!!)
            notificationDialog.setCancelable(false)
            notificationDialog.setCanceledOnTouchOutside(false)
            val llAssesmentDialog = notificationDialog.findViewById<LinearLayout>(R.id.llAssesmentDialog)
            val tvAssesmentDialog = notificationDialog.findViewById<TextView>(R.id.tvAssesmentDialog)
            val tvTitle = notificationDialog.findViewById<TextView>(R.id.tvTitle)
            tvTitle.visibility = View.VISIBLE
            val tvAssementMessage = notificationDialog.findViewById<TextView>(R.id.tvAssementMessage)
            val tvAssesmentOk = notificationDialog.findViewById<TextView>(R.id.tvAssesmentOk)
            // The title is always parsed as HTML, so markup in the title is rendered rather than
            // shown as text.
            tvTitle.text = Html.fromHtml(title)
            setTextViewFonts(context!!, tvAssesmentDialog)
            setTextViewFonts(context!!, tvAssesmentOk)
            if (title.contains("incidence management", true)) {
                tvAssementMessage.text = Html.fromHtml(message)
            } else {
                tvAssementMessage.text = message
            }
            tvAssesmentOk.setOnClickListener { notificationDialog.dismiss() }
            // Only the exact LIGHT_MODE value selects light colours; any other stored value,
            // including none, falls through to the dark theme.
            if (modePrefManager.getPreferenceData(SharedPreferencesKey.MODE_TYPE) == Constants.LIGHT_MODE) {
                llAssesmentDialog.setBackgroundColor(context!!.resources.getColor(R.color.colorWhite))
                tvTitle.setTextColor(context!!.resources.getColor(R.color.colorTextBlackLight))
                tvAssementMessage.setTextColor(context!!.resources.getColor(R.color.colorTextBlackLight))
                tvAssesmentDialog.setBackgroundColor(context!!.resources.getColor(R.color.colorAccent))
            } else {
                llAssesmentDialog.setBackgroundColor(context!!.resources.getColor(R.color.colorBackgroundActivity))
                tvTitle.setTextColor(context!!.resources.getColor(R.color.colorWhite))
                tvAssementMessage.setTextColor(context!!.resources.getColor(R.color.colorWhite))
                tvAssesmentDialog.setBackgroundColor(context!!.resources.getColor(R.color.colorToolbarDark))
            }
            notificationDialog.show()
        }

        /**
         * Shows a non-cancellable confirmation whose OK button dismisses it and opens the
         * dashboard as the only activity of a fresh task.
         */
        fun showFinishFormDialog(contexts: Context, message: String) {
            Alert.context = contexts
            formFinishDialog = Dialog(context!!)
            formFinishDialog.setContentView(R.layout.finish_form_dialog)
            formFinishDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            formFinishDialog.window!!.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
            formFinishDialog.window!!.attributes.gravity = Gravity.CENTER
            modePrefManager = ModePrefManager(context!!)
            formFinishDialog.setCancelable(false)
            formFinishDialog.setCanceledOnTouchOutside(false)
            val llFormSubmitted = formFinishDialog.findViewById<LinearLayout>(R.id.llFormSubmitted)
            val tvFormSubmittedDialog = formFinishDialog.findViewById<TextView>(R.id.tvFormSubmittedDialog)
            val tvFormSubmittedMessage = formFinishDialog.findViewById<TextView>(R.id.tvFormSubmittedMessage)
            val tvFormSubmittedOk = formFinishDialog.findViewById<TextView>(R.id.tvFormSubmittedOk)
            setTextViewFonts(context!!, tvFormSubmittedDialog)
            setTextViewFonts(context!!, tvFormSubmittedOk)
            tvFormSubmittedMessage.text = message
            tvFormSubmittedOk.setOnClickListener {
                formFinishDialog.dismiss()
                // NEW_TASK lets the start work from a non-Activity context, and combined with
                // CLEAR_TASK it removes every activity already in the task, so back cannot return
                // to the form.
                context!!.startActivity(Intent(context, DashboardActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            }
            // The dark branch uses colorAccent as the panel background, the same colour the light
            // branch gives the header.
            if (modePrefManager.getPreferenceData(SharedPreferencesKey.MODE_TYPE) == Constants.LIGHT_MODE) {
                tvFormSubmittedDialog.setBackgroundColor(contexts.resources.getColor(R.color.colorAccent))
                llFormSubmitted.setBackgroundColor(contexts.resources.getColor(R.color.colorBackgroundLight))
                tvFormSubmittedMessage.setTextColor(contexts.resources.getColor(R.color.colorTextBlackLight))
            } else {
                tvFormSubmittedDialog.setBackgroundColor(contexts.resources.getColor(R.color.colorToolbarDark))
                llFormSubmitted.setBackgroundColor(contexts.resources.getColor(R.color.colorAccent))
                tvFormSubmittedMessage.setTextColor(contexts.resources.getColor(R.color.colorWhite))
            }
            formFinishDialog.show()
        }

        /**
         * Shows the notes dialog sized to its content, themed from MODE_TYPE. OK closes it and,
         * only when dialogType is exactly "Home", also opens the immigration form.
         */
        fun showImmigrationNotesDialog(context: Context, dialogType: String) {
            immigrationNotesDialog = Dialog(context)
            // The background is set before the content view; the window exists from construction,
            // so the order has no effect on the result.
            immigrationNotesDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            immigrationNotesDialog.setContentView(R.layout.immigration_notes_dialog)
            immigrationNotesDialog.window!!.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT
            )
            modePrefManager = ModePrefManager(context)
            tvOkImmigrationDialog = immigrationNotesDialog.findViewById<TextView>(R.id.tvOkImmigrationDialog)
            tvCountOne = immigrationNotesDialog.findViewById<TextView>(R.id.tvCountOne)
            tvInfoEnglish1 = immigrationNotesDialog.findViewById<TextView>(R.id.tvInfoEnglish1)
            tvInfoFrench1 = immigrationNotesDialog.findViewById<TextView>(R.id.tvInfoFrench1)
            tvCountTwo = immigrationNotesDialog.findViewById<TextView>(R.id.tvCountTwo)
            tvInfoEnglish2 = immigrationNotesDialog.findViewById<TextView>(R.id.tvInfoEnglish2)
            tvInfoFrench2 = immigrationNotesDialog.findViewById<TextView>(R.id.tvInfoFrench2)
            tvImmigrationDialogTitle = immigrationNotesDialog.findViewById<TextView>(R.id.tvImmigrationDialogTitle)
            constraintImmigrationDialog =
                immigrationNotesDialog.findViewById<ConstraintLayout>(R.id.constraintImmigrationDialog)
            if (modePrefManager.getPreferenceData(SharedPreferencesKey.MODE_TYPE) == Constants.LIGHT_MODE) {
                tvImmigrationDialogTitle.setBackgroundColor(context.resources.getColor(R.color.colorAccent))
                tvCountOne.setTextColor(context.resources.getColor(R.color.colorBlack))
                tvInfoEnglish1.setTextColor(context.resources.getColor(R.color.colorBlack))
                tvInfoFrench1.setTextColor(context.resources.getColor(R.color.colorBlack))
                tvCountTwo.setTextColor(context.resources.getColor(R.color.colorBlack))
                tvInfoEnglish2.setTextColor(context.resources.getColor(R.color.colorBlack))
                tvInfoFrench2.setTextColor(context.resources.getColor(R.color.colorBlack))
                constraintImmigrationDialog.setBackgroundColor(context.resources.getColor(R.color.colorBackgroundLight))
            } else {
                tvImmigrationDialogTitle.setBackgroundColor(context.resources.getColor(R.color.colorToolbarDark))
                constraintImmigrationDialog.setBackgroundColor(context.resources.getColor(R.color.colorAccent))
                tvCountOne.setTextColor(context.resources.getColor(R.color.colorWhite))
                tvInfoEnglish1.setTextColor(context.resources.getColor(R.color.colorWhite))
                tvInfoFrench1.setTextColor(context.resources.getColor(R.color.colorWhite))
                tvCountTwo.setTextColor(context.resources.getColor(R.color.colorWhite))
                tvInfoEnglish2.setTextColor(context.resources.getColor(R.color.colorWhite))
                tvInfoFrench2.setTextColor(context.resources.getColor(R.color.colorWhite))
            }
            tvOkImmigrationDialog.setOnClickListener {
                immigrationNotesDialog.dismiss()
                // The comparison is exact and case-sensitive; any other dialogType just closes the
                // dialog.
                if (dialogType == "Home") {
                    context.startActivity(Intent(context, ImmigrationForm::class.java))
                }
            }
            immigrationNotesDialog.show()
        }

        /**
         * Converts "yyyy-MM-dd" text to day, abbreviated month and year; the month name follows
         * the device locale, and text that does not parse throws ParseException.
         */
        fun returnChangeDateFormat(date: String): String {
            val originalFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
            val date2 = originalFormat.parse(date)
            val targetFormat: SimpleDateFormat = SimpleDateFormat("dd MMM yyyy")
            return targetFormat.format(date2)
        }

        @Throws(ParseException::class)
        fun returnChangeDateFormat2(date: String): String {
            // HH is the 24-hour field. "2024-03-07 15:05:00" becomes "07 Mar 2024 15:05:00".
            val originalFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            // parse reads from the start and ignores trailing text, so extra characters after the
            // seconds do not cause an error.
            val date2 = originalFormat.parse(date)
            val targetFormat: SimpleDateFormat = SimpleDateFormat("dd MMM yyyy HH:mm:ss")
            return targetFormat.format(date2)
        }

        
        fun returnChangeDateFormat3(date: String): String {
            // "2024-03-07 12:05:00" becomes "Mar 07,2024 12:05".
            val originalFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val date2 = originalFormat.parse(date)
            val targetFormat: SimpleDateFormat = SimpleDateFormat("MMM dd,yyyy HH:mm")
            return targetFormat.format(date2)
        }

        /**
         * Turns an eight-digit day-month-year string into "dd/MM/yyyy"; null or empty input
         * returns an empty string instead of throwing.
         */
        @Throws(ParseException::class)
        fun convertDate(date: String?): String {
            if(date == null || date.isEmpty()) {
                return ""
            }
            val originalFormat: SimpleDateFormat = SimpleDateFormat("ddMMyyyy")
            // The parser is lenient by default, so a day field of 32 rolls into the next month
            // instead of failing.
            val date2 = originalFormat.parse(date)
            val targetFormat: SimpleDateFormat = SimpleDateFormat("dd/MM/yyyy")
            return targetFormat.format(date2)
        }


        /**
         * When no view has focus the token is null and the call has no effect.
         */
        fun hideKeyBoard(activity: Activity) {
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(activity.currentFocus?.windowToken, InputMethodManager.SHOW_FORCED)
        }

        /**
         * Returns true only when camera, read-storage and write-storage are all granted; otherwise
         * shows the explanation dialog and returns false, so the caller must retry after the user
         * answers.
         */
        fun checkCameraStoragePermissions(context: Context, activity: Activity): Boolean {
            // Context.checkSelfPermission exists only from API 23, so this code path assumes that
            // level.
            if (context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
            ) {
                showMarshmallowPermissionCheckDialog(context, activity)
                return false
            }
            return true
        }

        /**
         * Unlike the camera check, a missing storage permission is requested straight away through
         * MarshmallowPermissions with no explanation dialog first.
         */
        fun checkStoragePermissions(context: Context, activity: Activity): Boolean {
            if (context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
            ) {
                val marshmallowPermissions = MarshmallowPermissions(activity)
                marshmallowPermissions.storagePermissionCheck(activity)
                return false
            }
            return true
        }

        
        /**
         * Shows a full-screen explanation with Allow and Cancel. Allow starts the permission
         * request and closes the dialog; Cancel only closes it. The terms and privacy phrases in
         * its text become links that load the matching policy.
         */
        fun showMarshmallowPermissionCheckDialog(context: Context, activity: Activity) {
            modePrefManager = ModePrefManager(context)
            val allowMarshmallowPermissionCheckDialog = Dialog(context)
            allowMarshmallowPermissionCheckDialog.setContentView(R.layout.marshmallow_permission_check_dialog)
            allowMarshmallowPermissionCheckDialog.window!!
                .setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            allowMarshmallowPermissionCheckDialog.window!!.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
            allowMarshmallowPermissionCheckDialog.window!!.attributes.gravity = Gravity.CENTER
            val tvAllow = allowMarshmallowPermissionCheckDialog.findViewById<TextView>(R.id.tvAllow)
            val tvCancel = allowMarshmallowPermissionCheckDialog.findViewById<TextView>(R.id.tvCancel)
            val tvCameraPermissionTitle = allowMarshmallowPermissionCheckDialog.findViewById<TextView>(R.id.tvCameraPermissionTitle)
            val tvMediaStorageTitle = allowMarshmallowPermissionCheckDialog.findViewById<TextView>(R.id.tvMediaStorageTitle)
            setTextViewFonts(context, tvCameraPermissionTitle)
            setTextViewFonts(context, tvMediaStorageTitle)
            val tvTermsPrivacy: TextView = allowMarshmallowPermissionCheckDialog.findViewById<TextView>(R.id.tvTermsPrivacy)

            // makeLinks searches forward from the previous match, so the layout text must contain
            // these phrases in this order or setSpan throws.
            tvTermsPrivacy.makeLinks(
                Pair("Terms of Service", View.OnClickListener {
                    getAppPolicies(context,context.getString(R.string.terms_and_conditions))
                }),

                Pair("Privacy Policy", View.OnClickListener{
                    getAppPolicies(context,context.getString(R.string.privacy_policy))
                }
                ))
            tvAllow.setOnClickListener {
                val marshmallowPermissions = MarshmallowPermissions(activity)
                marshmallowPermissions.permissionCheck(activity)
                allowMarshmallowPermissionCheckDialog.dismiss()
            }
            tvCancel.setOnClickListener {
                
                allowMarshmallowPermissionCheckDialog.dismiss()
            }
            allowMarshmallowPermissionCheckDialog.show()
        }

        /**
         * Turns each given phrase in the TextView's text into a clickable span. Each search starts
         * one character after the previous match, so repeated phrases map to successive
         * occurrences. For "Terms of Service and Privacy Policy" the spans start at 0 and 21. A
         * phrase that is missing gives index -1, and setSpan then throws.
         */
        fun TextView.makeLinks(vararg links: Pair<String, View.OnClickListener>) {
            val spannableString = SpannableString(this.text)
            var startIndexOfLink = -1
            for (link in links) {
                val clickableSpan = PolicyClickableSpan(link)
                startIndexOfLink = this.text.toString().indexOf(link.first, startIndexOfLink + 1)
                spannableString.setSpan(
                    clickableSpan, startIndexOfLink, startIndexOfLink + link.first.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            // Without LinkMovementMethod the clickable spans receive no taps.
            this.movementMethod = LinkMovementMethod.getInstance()
            this.setText(spannableString, TextView.BufferType.SPANNABLE)
        }

        /**
         * Shows the progress dialog that the user cannot cancel, then enqueues the request;
         * AppPoliciesCallback gets dialogType and context to handle the response.
         */
        fun getAppPolicies(context: Context, dialogType: String) {
            Alert.showProgressDialog(context)
            val apiInterface = APIClient.getClient().create(ApiInterface::class.java)
            apiInterface.getTermsAndPrivacy()
                .enqueue(AppPoliciesCallback(dialogType, context))
        }

      

        /**
         * Shows policy text in a full-screen white dialog. The message is rendered as HTML into a
         * TextView, and the title comes from matching dialogType against localized strings, with
         * terms and conditions as the fallback.
         */
        fun showPrivacyPolicyAndtermsConditions(context: Context, message: String, dialogType: String) {
            prefManager = PrefManager(context)
            modePrefManager = ModePrefManager(context)
            privacyPolicyDialog = Dialog(context)

            privacyPolicyDialog.setContentView(R.layout.terms_conditions_dialog)

            // The window is given a white background rather than the transparent one used by the
            // other dialogs.
            privacyPolicyDialog.window!!.setBackgroundDrawable(
                ColorDrawable(Color.WHITE))
            privacyPolicyDialog.window!!.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )

            val tvTitle: TextView = privacyPolicyDialog.findViewById(R.id.tvTitle)
            val llOk: LinearLayout = privacyPolicyDialog.findViewById(R.id.llOk)
            val llDialogBase: LinearLayout = privacyPolicyDialog.findViewById(R.id.llDialogBase)
            val webViewTermsAndConditions: TextView = privacyPolicyDialog.findViewById(R.id.webViewTermsAndConditions)
            val rlTitle: RelativeLayout = privacyPolicyDialog.findViewById(R.id.rlTitle)

            if (modePrefManager.getPreferenceData(SharedPreferencesKey.MODE_TYPE) == Constants.LIGHT_MODE) {

                rlTitle.setBackgroundColor(context.resources.getColor((R.color.colorAccent)))
                llDialogBase.setBackgroundColor(context.resources.getColor(R.color.colorBackgroundLight))
                webViewTermsAndConditions.text = Html.fromHtml(message);

            }
            else {
                rlTitle.setBackgroundColor(context.resources.getColor((R.color.colorToolbarDark)))
                llDialogBase.setBackgroundColor(context.resources.getColor(R.color.colorAccent))
                webViewTermsAndConditions.text = Html.fromHtml(message);
                // Only the dark branch recolours the text and links; in light mode they keep the
                // layout's colours.
                webViewTermsAndConditions.setTextColor(context.resources.getColor(R.color.colorWhite))
                webViewTermsAndConditions.setLinkTextColor(Color.WHITE)
            }

            // Matching is against localized strings, so callers must pass the exact getString
            // result; any other value, including a privacy string in another language, gets the
            // terms title.
            if(dialogType == context.getString(R.string.privacy_policy)) {
                tvTitle.text = context.getString(R.string.privacy_policy)

            } else if(dialogType == context.getString(R.string.useful_links)){
                tvTitle.text = context.getString(R.string.useful_links)

            }
            else if(dialogType == context.getString(R.string.prominent_disclosure_consent_requirement)){
                tvTitle.text = context.getString(R.string.prominent_disclosure_consent_requirement)

            }
            else {
                tvTitle.text = context.getString(R.string.terms_and_conditions)
            }
            setTextViewFonts(context,tvTitle)

          
            llOk.setOnClickListener {
                privacyPolicyDialog.dismiss()
            }

           
            privacyPolicyDialog.show()
        }
        
         /**
          * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for statusBarColor to take effect, and
          * clearing the translucent flag stops the system drawing its own scrim instead.
          */
         fun setStatusBarColorDarkMode(activity: Activity) {
            val window: Window = activity.window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = activity.resources.getColor(R.color.colorToolbarDark)
        }

        
         /**
          * Same as the dark-mode version but colours the bar with colorAccent.
          */
         fun setStatusBarColorLightMode(activity: Activity) {
            val window: Window = activity.window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = activity.resources.getColor(R.color.colorAccent)
        }  

         /**
          * Shows a zoomable full-screen image loaded asynchronously by Glide, with
          * ZoomImageRequestListener given the progress bar. The status row is shown only when
          * status is non-empty; the content of status itself is not displayed here.
          */
         fun showZoomImageView(context: Context, imagePath:String, status: String) {
               val imageDialog = Dialog(context)
               imageDialog.setContentView(R.layout.show_uploaded_report_dialog)
               imageDialog.window!!.setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT
               )
               val reportZoomageView: ZoomageView = imageDialog.findViewById<ZoomageView>(R.id.reportZoomageView)
               val ivCloseDialog: ImageView = imageDialog.findViewById<ImageView>(R.id.ivCloseDialog)
               imageDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
               val llIATAStatus: LinearLayout = imageDialog.findViewById(R.id.llIATAStatus)
               val progressBarZoomageView: ProgressBar = imageDialog.findViewById(R.id.progressBarZoomageView)

               // The request is started before the dialog is shown, so loading may finish before
               // or after the dialog appears.
               Glide.with(context)
                    .load(imagePath)
                    .listener(ZoomImageRequestListener(progressBarZoomageView))
                    .into(reportZoomageView)
            // The status row is never hidden here, so its starting visibility comes from the
            // layout.
            if(status.isNotEmpty()) {
                llIATAStatus.visibility = View.VISIBLE
            }

               ivCloseDialog.setOnClickListener {
                    imageDialog.dismiss()
               }
               imageDialog.show()
          }

          /**
           * Returns HTML source, not a Spanned; callers must pass it through Html.fromHtml. For
           * example ("Paid", "#00FF00") gives "<font color=#00FF00>Paid</font>".
           */
          fun getColoredSpanned(text: String, color: String): String? {
               return "<font color=$color>$text</font>"
          }

          
          /**
           * Uses GONE rather than INVISIBLE, so a hidden view also gives up its space in the
           * layout.
           */
          fun setViewVisibility(view: View, isVisible: Boolean) {
               if(isVisible) {
                    view.visibility = View.VISIBLE
               } else {
                    view.visibility = View.GONE
               }

          
          }

            /**
             * Installs a VM policy with no detections enabled, replacing whatever VM policy the
             * process had before.
             */
            fun strictMode() {
              StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
          }

          
          /**
           * On API 26 and above, returns the date yearsAgo years and one more day before today in
           * the system zone; for 18 that is the day before today's date 18 years ago.
           */
          fun returnYearsAgoDate(yearsAgo: Int) : String {

               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val pastDate = LocalDate.now().minusYears(yearsAgo.toLong()).minusDays(1)
                    val formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy")
                    //Formatting the date
                    val date = formatter.format(pastDate)
                    return "" + date
               } else {
                    val cal = Calendar.getInstance()
                    val dateFormat = SimpleDateFormat("dd/MM/yyyy")
                    val date = dateFormat.format(cal.time)

                    return "" + date
               }
          }

          /**
           * Opens a bottom-sheet date picker bounded by a date years back. With minMax true the
           * range is from then to now; with false it is anything up to then, so 18 blocks anyone
           * younger than 18. Done writes the zero-padded "dd/MM/yyyy" text to textView and
           * dateOfBirth.
           */
          fun showDatePicker(
               contexts: Context,
               textView: TextView,
               years: Int,
               minMax: Boolean
          ) {
            Alert.context = contexts
            datePickerDialog = Dialog(contexts)
            datePickerDialog?.setContentView(R.layout.dialog_dob)
            tvDoneDatePicker = datePickerDialog?.findViewById(R.id.tvDoneDatePicker)
            datePicker = datePickerDialog?.findViewById(R.id.datepicker_bday)
            tvCancelDatePicker = datePickerDialog?.findViewById(R.id.tvCancelDatePicker)
            datePickerDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            datePickerDialog?.window?.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT
            )
            datePickerDialog?.window?.setGravity(Gravity.BOTTOM)
            val simpleDateFormat = SimpleDateFormat("dd/MM/yyyy")
            // The bound is built from getCalculatedDateUsingYear with a negative offset and
            // reparsed, so it is midnight in the device zone on that earlier date.
            minDob = simpleDateFormat.parse(getCalculatedDateUsingYear("dd/MM/yyyy",-years))
            tvDoneDatePicker?.setOnClickListener {
              try {
                if (datePicker!!.dayOfMonth < 10) {
                  day = "0" + datePicker!!.dayOfMonth
                } else {
                  day = datePicker!!.dayOfMonth.toString()
                }
                // DatePicker months are 0 to 11, so one is added before padding: index 8 becomes
                // "09".
                if (datePicker!!.month + 1 < 10) {
                  month = "0" + (datePicker!!.month + 1)
                } else {
                  month = (datePicker!!.month + 1).toString()
                }
                dateOfBirth = """$day/$month/${datePicker!!.year}"""
                textView.text = dateOfBirth
                datePickerDialog?.dismiss()
              } catch (e: ParseException) {
                e.printStackTrace()
              }
            }
            tvCancelDatePicker?.setOnClickListener { datePickerDialog?.dismiss() }

            // Bounds are applied after the listeners are attached but before the dialog is shown,
            // so the first visible range is already limited.
            if(minMax) {
                datePicker!!.minDate = minDob!!.time
                datePicker!!.maxDate = System.currentTimeMillis()

            }
            else {
                datePicker!!.maxDate = minDob!!.time
            }
            datePickerDialog?.show()
          }

        /**
         * Same picker as showDatePicker, but the bound is days back and only a minimum is set, so
         * any later date, including the future, can be picked.
         */
        @Throws(ParseException::class)
        fun showDatePickerArrivalDate(contexts: Context,
                                      textView: TextView,
                                      days: Int,
                                      minMax: Boolean) {
            Alert.context = contexts
            datePickerDialog = Dialog(contexts)
            datePickerDialog?.setContentView(R.layout.dialog_dob)
            tvDoneDatePicker = datePickerDialog?.findViewById(R.id.tvDoneDatePicker)
            datePicker = datePickerDialog?.findViewById(R.id.datepicker_bday)
            tvCancelDatePicker = datePickerDialog?.findViewById(R.id.tvCancelDatePicker)
            datePickerDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            datePickerDialog?.window?.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT
            )
            datePickerDialog?.window?.setGravity(Gravity.BOTTOM)
            val simpleDateFormat = SimpleDateFormat("dd/MM/yyyy")
            // A days value of 14 gives midnight two weeks ago, via getCalculatedEarlierDate with
            // the negated count.
            minDob = simpleDateFormat.parse(getCalculatedEarlierDate("dd/MM/yyyy", -days))
            tvDoneDatePicker?.setOnClickListener {
                try {
                    if (datePicker!!.dayOfMonth < 10) {
                        day = "0" + datePicker!!.dayOfMonth
                    } else {
                        day = datePicker!!.dayOfMonth.toString()
                    }
                    if (datePicker!!.month + 1 < 10) {
                        month = "0" + (datePicker!!.month + 1)
                    } else {
                        month = (datePicker!!.month + 1).toString()
                    }
                    dateOfBirth = """$day/$month/${datePicker!!.year}"""
                    textView.text = dateOfBirth
                    datePickerDialog?.dismiss()
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
            }
            tvCancelDatePicker?.setOnClickListener { datePickerDialog?.dismiss() }


            // No maxDate is set here, so the picker keeps whatever upper limit it had by default.
            datePicker!!.minDate = minDob!!.time
            datePickerDialog?.show()
        }



          /**
               Calls the contact us API with the entered details and the attached file, if any.
                */

          fun callContactUsAPI(
               context: Context, name: String, email: String,
               phone: String, message: String, contactFile: File?
          ) {
               // The progress dialog is shown before either request; the stored DEVICE_ID is read
               // with a non-null assertion, so a missing value throws before anything is sent.
               Alert.showProgressDialog(context)
               prefManager = PrefManager(context)

               val apiInterface = APIClient.getClient().create(ApiInterface::class.java)

               // Without an attachment the fields go as a plain form, as in ForgotPasswordActivity.
               if (contactFile == null) {
                    // Returns right after enqueuing so the multipart path below runs only when a
                    // file is attached.
                    apiInterface.contactUs(name, email, phone, message, prefManager.getPreferenceData(SharedPreferencesKey.DEVICE_ID)!!)
                         .enqueue(ContactUsCallback(context))
                    return
               }
               // add another part within the multipart request
               val nameBody: RequestBody = name.toRequestBody("multipart/form-data".toMediaTypeOrNull())
               // Each text field becomes its own multipart part sent as plain string content.
               val emailBody: RequestBody = email.toRequestBody("multipart/form-data".toMediaTypeOrNull())
               val phoneBody: RequestBody = phone.toRequestBody("multipart/form-data".toMediaTypeOrNull())
               val messageBody: RequestBody = message.toRequestBody("multipart/form-data".toMediaTypeOrNull())
               val deviceId: RequestBody = prefManager.getPreferenceData(SharedPreferencesKey.DEVICE_ID)!!.toRequestBody("multipart/form-data".toMediaTypeOrNull())
               // Parsing any Media type file
               val requestBody: RequestBody = contactFile.asRequestBody("multipart/form-data".toMediaTypeOrNull())
               // The file travels in a part named "image" under its own file name, whatever its
               // real type, because the same form-data media type is used for every part.
               val fileToUpload: MultipartBody.Part =
                    MultipartBody.Part.createFormData("image", contactFile.name, requestBody)

               val call = apiInterface.contactUsWithImage(
                    nameBody,
                    emailBody,
                    phoneBody,
                    messageBody,
                    deviceId,
                    fileToUpload
               )

               // Enqueued asynchronously; ContactUsCallback receives the result, and this method
               // returns before any response arrives.
               call.enqueue(ContactUsCallback(context))


          }

        fun showLog(tag: String, message: String) {
        }

      

    }

       

           

          
}
