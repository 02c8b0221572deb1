/*
 * Declares the app's HTTP endpoints for Retrofit, which turns this interface into a working
 * implementation. Each abstract method maps to one request. Its path, usually a PHP script with an
 * action key in the query string, sets the URL. Its annotations choose GET, form-encoded POST or
 * multipart POST and name every key that goes on the wire. Calling a method only builds a Call;
 * nothing is sent until the caller executes or enqueues it, and a Call can run once unless cloned.
 * Most methods return the raw ResponseBody for the caller to parse, while eight lookups return
 * typed models decoded by the converter on the Retrofit instance. Several actions are reached by
 * more than one method, as overloads or sibling methods that post a different set of fields or
 * parts to the same path.
 */
package com.fendalio.libtravel.utils.retrofit

import com.fendalio.libtravel.activity.nphilServey.model.ActivityMainModel
import com.fendalio.libtravel.activity.nphilServey.model.CountyMainModel
import com.fendalio.libtravel.activity.nphilServey.model.DistrictMainModel
import com.fendalio.libtravel.activity.nphilServey.model.GetSchoolAllDataMainModel
import com.fendalio.libtravel.activity.nphilServey.model.GetServeyListModel
import com.fendalio.libtravel.activity.nphilServey.model.SchoolTypeMainModel
import com.fendalio.libtravel.model.GetFilledImmigrationFormModel
import com.fendalio.libtravel.model.HighRiskProtocolMainModel

import java.util.ArrayList

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface ApiInterface {

    /**
     * GET with the fixed query key intro_screens and no arguments; the caller gets the raw body
     * and must read and close it.
     */
    @GET("api.php?intro_screens")
    fun getIntroSliders(): Call<ResponseBody>

    /**
     * Form POST whose body carries phone and user_id in parameter order, so a call with "5" and
     * "9" sends phone=5&user_id=9.
     */
    @FormUrlEncoded
    @POST("api.php?check_user")
    fun callCheckPhoneNbr(
        @Field("phone") phone: String,
        @Field("user_id") userId: String,
    ): Call<ResponseBody>

    /**
     * The path has no leading slash and no PHP script, so Retrofit appends it to the base URL's
     * path rather than to the host root, unlike the api.php family.
     */
    @GET("v2/countries")
    fun getCountriesData(): Call<ResponseBody>

    /**
     * Form POST of a single country_id field; for example, getCities("7") sends the body
     * country_id=7 to the get_cities action.
     */
    @FormUrlEncoded
    @POST("api.php?get_cities")
    fun getCities(
        @Field("country_id") countryId: String,
    ): Call<ResponseBody>

    /**
     * Form POST keyed only by user_id; the response layout is left to the caller, because the raw
     * body is returned.
     */
    @FormUrlEncoded
    @POST("api.php?dashboard_icons")
    fun getDashboardTools(
        @Field("user_id") userId: String,
    ): Call<ResponseBody>

    /**
     * Sends all three values on every call; no field here picks adding or removing, so the request
     * carries only the user, the device id and the token.
     */
    @FormUrlEncoded
    @POST("api.php?add_remove_token")
    fun addRemoveToken(
        @Field("user_id") user_id: String,
        @Field("device_id") device_id: String,
        @Field("device_token") device_token: String,
    ): Call<ResponseBody>

    @GET("api/bill/transtatus")
    fun checkPaymentStatus(
        @Query("transactionid") transactionid: String
    ): Call<ResponseBody>

    /**
     * The Kotlin parameter loginType goes out under the key type, so any value the caller passes
     * there reaches the server as type=….
     */
    @FormUrlEncoded
    @POST("api.php?login")
    fun login(
        @Field("credential") credential: String,
        @Field("type") loginType: String,
        @Field("password") password: String,
    ): Call<ResponseBody>

    @Multipart
    @POST("api.php?signup")
    fun signUp(
        @Part("name") name: RequestBody,
        @Part("email") email: RequestBody,
        @Part("user_id") user_id: RequestBody,
        @Part("phone") phone: RequestBody,
        @Part("country_code") country_code: RequestBody,
        @Part("dob") dob: RequestBody,
        @Part("gender") gender: RequestBody,
        @Part("password") password: RequestBody,
        @Part("mobile_id") mobile_id: RequestBody,
        @Part("current_timezone") current_timezone: RequestBody,
        @Part("referral_code") referralCode: RequestBody,
        @Part img: MultipartBody.Part,
    ): Call<ResponseBody>

    /**
     * Overload of the signup call with the same eleven text parts and image, plus child_data and a
     * list of parts. Retrofit adds each list element as its own part, and an empty list adds none.
     * Kotlin picks this overload over the previous one by its fourteen arguments.
     */
    @Multipart
    @POST("api.php?signup")
    fun signUp(
        @Part("name") name: RequestBody,
        @Part("email") email: RequestBody,
        @Part("user_id") user_id: RequestBody,
        @Part("phone") phone: RequestBody,
        @Part("country_code") country_code: RequestBody,
        @Part("dob") dob: RequestBody,
        @Part("gender") gender: RequestBody,
        @Part("password") password: RequestBody,
        @Part("mobile_id") mobile_id: RequestBody,
        @Part("current_timezone") current_timezone: RequestBody,
        @Part("referral_code") referralCode: RequestBody,
        @Part img: MultipartBody.Part,
        @Part("child_data") childData: RequestBody,
        @Part map: ArrayList<MultipartBody.Part>,
    ): Call<ResponseBody>

    /**
     * Uses a different script, API/add_arrival_form.php, than the api.php signup. The image again
     * must be a MultipartBody.Part that carries its own part name.
     */
    @Multipart
    @POST("API/add_arrival_form.php?add_more_child")
    fun addChild(
        @Part("parent_id") parent_id: RequestBody,
        @Part("name") name: RequestBody,
        @Part("dob") dob: RequestBody,
        @Part("gender") gender: RequestBody,
        @Part image: MultipartBody.Part,
    ): Call<ResponseBody>

    /**
     * Form POST keyed by phone rather than user_id; both fields are always sent together.
     */
    @FormUrlEncoded
    @POST("api.php?save_password")
    fun savePassword(
        @Field("phone") phone: String,
        @Field("password") password: String,
    ): Call<ResponseBody>

    /**
     * Parameterless GET for the contact action; the raw body is returned.
     */
    @GET("api.php?contact")
    fun getContacts(): Call<ResponseBody>

    /**
     * Unlike its siblings, this GET carries no query key at all, so the request is for api.php
     * alone with nothing in the URL to pick an action.
     */
    @GET("api.php")
    fun getTermsAndPrivacy(): Call<ResponseBody>

    /**
     * Form POST to the user_temperature script with only a user_id.
     */
    @FormUrlEncoded
    @POST("API/user_temperature.php?get_user_temperature")
    fun getUserConventionTempApi(
        @Field("user_id") user_id: String,
    ): Call<ResponseBody>


    /**
     * Login against the surveyor script, which takes username and password fields rather than the
     * credential and type fields of the main login.
     */
    @FormUrlEncoded
    @POST("apiSurveyors.php?login")
    fun nphilLogin(
        @Field("username") username: String,
        @Field("password") password: String,
    ): Call<ResponseBody>

    /**
     * Returns a typed Call, so the converter on the Retrofit instance decodes the body into
     * GetServeyListModel. If decoding fails, the error reaches the caller through onFailure, or as
     * an exception from execute, not as a null body.
     */
    @FormUrlEncoded
    @POST("apiSurveyors.php?get_submitted_surveys")
    fun callGetNphilServeyList(
        @Field("surveyor_id") serveyourId: String,
    ): Call<GetServeyListModel>

    /**
     * Twelve form fields in one POST. Answers to all questions travel in the single string
     * question_answers, so the caller must serialize them before the call. Keys are sent exactly
     * as written, including moniter_name beside monitor_contact.
     */
    @FormUrlEncoded
    @POST("apiSurveyors.php?submit_survey")
    fun submitServeyDataApi(
        @Field("moniter_name") moniterName: String,
        @Field("monitor_contact") moniterContact: String,
        @Field("name_of_school") nameOfSchool: String,
        @Field("location") location: String,
        @Field("school_type") schoolType: String,
        @Field("health_district") healthDistrict: String,
        @Field("principal_name") principalName: String,
        @Field("principal_contact") principalContact: String,
        @Field("question_answers") questionAnswers: String,
        @Field("county") county: String,
        @Field("district") district: String,
        @Field("surveyor_id") surveyorId: String,
    ): Call<ResponseBody>


    /**
     * First step of the location lookups. The district, school-type and school-data requests below
     * each take as arguments the names picked at the earlier steps, county first, then district,
     * then school type.
     */
    @GET("apiSurveyors.php?get_counties")
    fun getCountyData(): Call<CountyMainModel>

    /**
     * Sends the county name, not an id, as county_name; the reply is decoded into
     * DistrictMainModel.
     */
    @FormUrlEncoded
    @POST("apiSurveyors.php?get_districts")
    fun getDistrictData(
        @Field("county_name") countyName: String,
    ): Call<DistrictMainModel>

    /**
     * Needs both county_name and district_name, so it can only be built once a county and a
     * district have been chosen.
     */
    @FormUrlEncoded
    @POST("apiSurveyors.php?get_school_type")
    fun getSchoolTypeData(
        @Field("county_name") countyName: String,
        @Field("district_name") districtName: String,
    ): Call<SchoolTypeMainModel>


    /**
     * Third field goes out under the key school_Type, capital T included, alongside the same
     * county_name and district_name keys as the previous lookup.
     */
    @FormUrlEncoded
    @POST("apiSurveyors.php?get_school_data")
    fun getSchoolLocationContactData(
        @Field("county_name") countyName: String,
        @Field("district_name") districtName: String,
        @Field("school_Type") schoolType: String,
    ): Call<GetSchoolAllDataMainModel>

    /**
     * Parameterless GET for the survey questions, decoded into ActivityMainModel.
     */
    @GET("apiSurveyors.php?get_questions")
    fun getActivityQuestionData(): Call<ActivityMainModel>

    /**
     * The day is sent as an opaque string; this interface imposes no format on it.
     */
    @FormUrlEncoded
    @POST("api.php?reports")
    fun getReportsByDay(
        @Field("user_id") user_id: String,
        @Field("day") day: String,
    ): Call<ResponseBody>

    /**
     * Parameterless GET for the latest_advice action.
     */
    @GET("api.php?latest_advice")
    fun getLatestAdvice(): Call<ResponseBody>

    /**
     * Form POST with only user_id; the notifications come back as a raw body.
     */
    @FormUrlEncoded
    @POST("api.php?get_notifications")
    fun getNotifications(
        @Field("user_id") user_id: String,
    ): Call<ResponseBody>

    /**
     * Fetches the questionnaire for the submit_answers flow below; the resident variant has its
     * own fetch and submit actions.
     */
    @GET("api.php?questionnaires")
    fun getQuestions(): Call<ResponseBody>

    /**
     * Parameterless GET for the nationality list, separate from both country endpoints.
     */
    @GET("api.php?get_all_nationality")
    fun getNationalitiesApi(): Call<ResponseBody>

    /**
     * Resident counterpart of getQuestions, paired with submitResidentAnswers.
     */
    @GET("api.php?resident_questionnaires")
    fun getResidentQuestions(): Call<ResponseBody>

    /**
     * All answers travel in the single data string, with status sent beside it; the caller is
     * responsible for serializing both.
     */
    @FormUrlEncoded
    @POST("api.php?submit_answers")
    fun submitAnswers(
        @Field("data") data: String,
        @Field("status") status: String,
        @Field("user_id") user_id: String,
    ): Call<ResponseBody>

    /**
     * Same three fields as submitAnswers, in the same order, but posted to the
     * submit_resident_answers action.
     */
    @FormUrlEncoded
    @POST("api.php?submit_resident_answers")
    fun submitResidentAnswers(
        @Field("data") data: String,
        @Field("status") status: String,
        @Field("user_id") user_id: String,
    ): Call<ResponseBody>

    /**
     * Instruction text for the questionnaire flow; the resident variant follows.
     */
    @GET("api.php?questionnaire_confirmation")
    fun getQuestionInstructions(): Call<ResponseBody>

    /**
     * Parameterless GET mirroring getQuestionInstructions for the resident questionnaire.
     */
    @GET("api.php?resident_questionnaire_confirmation")
    fun getResidentQuestionInstructions(): Call<ResponseBody>

    /**
     * The amount is a String here, so no numeric formatting happens in this layer; a value such as
     * "25.00" is sent exactly as given.
     */
    @FormUrlEncoded
    @POST("api.php?payment_notification")
    fun paymentNotification(
        @Field("user_id") user_id: String,
        @Field("transaction_id") transaction_id: String,
        @Field("amount") amount: String,
    ): Call<ResponseBody>

    /**
     * Multipart twin of sendHomeQuarantineRequest for the same action. The parts are user_id, the
     * unnamed file part, which must carry its own name, and data, in that order.
     */
    @Multipart
    @POST("api.php?home_quarantine_request")
    fun sendHomeQuarantineRequestWithNationalIDCard(
        @Part("user_id") user_id: RequestBody,
        @Part filePart: MultipartBody.Part,
        @Part("data") data: RequestBody,
    ): Call<ResponseBody>

    /**
     * Form-encoded version of the same home_quarantine_request action, with no file; the server
     * gets a url-encoded body here and a multipart body from the method above.
     */
    @FormUrlEncoded
    @POST("api.php?home_quarantine_request")
    fun sendHomeQuarantineRequest(
        @Field("user_id") user_id: String,
        @Field("data") data: String,
    ): Call<ResponseBody>

    /**
     * Form POST with only user_id, used to read back the quarantine request state.
     */
    @FormUrlEncoded
    @POST("api.php?check_home_quarantine_status")
    fun checkHomeQuarantineStatus(
        @Field("user_id") user_id: String,
    ): Call<ResponseBody>

    /**
     * Form POST that sends just user_id to the welcome_message action.
     */
    @FormUrlEncoded
    @POST("api.php?welcome_message")
    fun sendWelcomeNotification(
        @Field("user_id") user_id: String,
    ): Call<ResponseBody>

    /**
     * Multipart POST with the test date as a text part and the report as an unnamed file part,
     * which must carry its own name.
     */
    @Multipart
    @POST("api.php?upload_covid_report")
    fun uploadCovid19Report(
        @Part("user_id") userId: RequestBody,
        @Part("covid_test_date") covidTestDate: RequestBody,
        @Part image: MultipartBody.Part,
    ): Call<ResponseBody>

    /**
     * Form POST of a single user_id to the check_user_id action.
     */
    @FormUrlEncoded
    @POST("api.php?check_user_id")
    fun checkUserId(
        @Field("user_id") userId: String,
    ): Call<ResponseBody>


    /**
     * Twenty-three named text parts followed by one unnamed image part. Because every text
     * parameter has the same RequestBody type, swapping two positional arguments still compiles
     * and sends values under the wrong keys; named arguments avoid that. Optional answers still
     * need some RequestBody, because none of the parameters accepts null.
     */
    @Multipart
    @POST("api.php?save_immigration_data")
    fun immigrationFormSubmission(
        @Part("user_id") user_id: RequestBody,
        @Part("arrival_departure") arrivalDeparture: RequestBody,
        @Part("family_name") familyName: RequestBody,
        @Part("first_name") firstName: RequestBody,
        @Part("middle_name") middleName: RequestBody,
        @Part("gender") gender: RequestBody,
        @Part("place_of_birth") place: RequestBody,
        @Part("date_of_birth") dob: RequestBody,
        @Part("nationality") nationality: RequestBody,
        @Part("passport_no") passportNbr: RequestBody,
        @Part("place_of_issue") placeOfIssue: RequestBody,
        @Part("date_of_issue") dateOfIssue: RequestBody,
        @Part("occupation") occupation: RequestBody,
        @Part("port_of_embarkation") embarkation: RequestBody,
        @Part("flight_vessel_vehicle_no") flightVesselVehicleNumber: RequestBody,
        @Part("address_in_libera") addressInLiberia: RequestBody,
        @Part("telephone_no_liberia") telephoneInLiberia: RequestBody,
        @Part("country_of_current_residence") countryOfResidence: RequestBody,
        @Part("length_of_stay_in_libera") lenghtOfStayInLiberia: RequestBody,
        @Part("commercial_goods_to_declare") goodDeclare: RequestBody,
        @Part("currency_to_declare") currencyToDeclare: RequestBody,
        @Part("purpose_of_visit") purposeOfVisit: RequestBody,
        @Part("child_data") child_data: RequestBody,
        @Part image: MultipartBody.Part,
    ): Call<ResponseBody>

    /**
     * Carries the same twenty-three text parts and image, in the same order, as
     * immigrationFormSubmission, but posts to update_immigration_data; a key added to one list
     * needs adding to the other.
     */
    @Multipart
    @POST("api.php?update_immigration_data")
    fun updateimmigrationForm(
        @Part("user_id") user_id: RequestBody,
        @Part("arrival_departure") arrivalDeparture: RequestBody,
        @Part("family_name") familyName: RequestBody,
        @Part("first_name") firstName: RequestBody,
        @Part("middle_name") middleName: RequestBody,
        @Part("gender") gender: RequestBody,
        @Part("place_of_birth") place: RequestBody,
        @Part("date_of_birth") dob: RequestBody,
        @Part("nationality") nationality: RequestBody,
        @Part("passport_no") passportNbr: RequestBody,
        @Part("place_of_issue") placeOfIssue: RequestBody,
        @Part("date_of_issue") dateOfIssue: RequestBody,
        @Part("occupation") occupation: RequestBody,
        @Part("port_of_embarkation") embarkation: RequestBody,
        @Part("flight_vessel_vehicle_no") flightVesselVehicleNumber: RequestBody,
        @Part("address_in_libera") addressInLiberia: RequestBody,
        @Part("telephone_no_liberia") telephoneInLiberia: RequestBody,
        @Part("country_of_current_residence") countryOfResidence: RequestBody,
        @Part("length_of_stay_in_libera") lenghtOfStayInLiberia: RequestBody,
        @Part("commercial_goods_to_declare") goodDeclare: RequestBody,
        @Part("currency_to_declare") currencyToDeclare: RequestBody,
        @Part("purpose_of_visit") purposeOfVisit: RequestBody,
        @Part("child_data") child_data: RequestBody,
        @Part image: MultipartBody.Part,
    ): Call<ResponseBody>

    /**
     * The wire keys differ from the parameter names: likeToRecover is sent as recover, recoverWay
     * as type, and recoverStepReceiveOn as credential.
     */
    @FormUrlEncoded
    @POST("API/user_details.php?reset_password")
    fun forgotPswdUserIdRecoverApi(
        @Field("recover") likeToRecover: String,
        @Field("type") recoverWay: String,
        @Field("credential") recoverStepReceiveOn: String,
    ): Call<ResponseBody>

    /**
     * Sends the new phone and its country_code as separate fields beside user_id.
     */
    @FormUrlEncoded
    @POST("api.php?update_phone")
    fun updatePhoneNumber(
        @Field("user_id") user_id: String,
        @Field("phone") phone: String,
        @Field("country_code") country_code: String,
    ): Call<ResponseBody>

    /**
     * One field, user_id_or_passport, carries either kind of identifier, with date_of_birth and a
     * type field sent beside it; this interface does not restrict the values of type.
     */
    @FormUrlEncoded
    @POST("api.php?check_user_passport_or_user_id")
    fun checkUserPassportORUserId(
        @Field("user_id_or_passport") user_id_or_passport: String,
        @Field("date_of_birth") date_of_birth: String,
        @Field("type") type: String,
    ): Call<ResponseBody>

    /**
     * Separate from getCountriesData: this reaches the get_countries action under api.php, while
     * the other uses the v2/countries path.
     */
    @GET("api.php?get_countries")
    fun getCountries(
    ): Call<ResponseBody>

    /**
     * Forty-one named text parts plus one unnamed image part, forty-two arguments in all.
     * parent_covid_image is a text part, not a file, so only what the caller serializes into that
     * RequestBody is sent for it. Shares its name and path with the next overload, and Kotlin
     * picks between them by argument count.
     */
    @Multipart
    @POST("API/add_arrival_form.php?arrival_screening")
    fun arrival_screening(
        @Part("user_id") user_id: RequestBody,
        @Part("passport_no") passport_no: RequestBody,
        @Part("contact_num_LIB") contact_num_LIB: RequestBody,
        @Part("country_code_home_country") country_code_home_country: RequestBody,
        @Part("contact_num_home_country") contact_num_home_country: RequestBody,
        @Part("full_address") full_address: RequestBody,
        @Part("nationality") nationality: RequestBody,
        @Part("occupation") occupation: RequestBody,
        @Part("next_of_kin_name") next_of_kin_name: RequestBody,
        @Part("relation_with_kin") relation_with_kin: RequestBody,
        @Part("next_of_kin_country_code") next_of_kin_country_code: RequestBody,
        @Part("next_of_kin_phone") next_of_kin_phone: RequestBody,
        @Part("origin_country_id") origin_country_id: RequestBody,
        @Part("origin_city_id") origin_city_id: RequestBody,
        @Part("origin_date_of_travel") origin_date_of_travel: RequestBody,
        @Part("origin_flight_vessel_vehicle_number") origin_flight_vessel_vehicle_number: RequestBody,
        @Part("seat_no") seatNbr: RequestBody,
        @Part("transit_country") transit_country: RequestBody,
        @Part("visited_country_data") visited_country_data: RequestBody,
        @Part("symptoms") symptoms: RequestBody,
        @Part("covid_vaccinate") covid_vaccinate: RequestBody,
        @Part("yellow_fever") yellow_fever: RequestBody,
        @Part("child_data") child_data: RequestBody,
        @Part("payment_status") payment_status: RequestBody,
        @Part("payment_reference_id") payment_reference_id: RequestBody,
        @Part("is_exempt_traveler") is_exempt_traveler: RequestBody,
        @Part("amount") amount: RequestBody,
        @Part("parent_covid_image") parent_covid_image: RequestBody,
        @Part("parent_covid_date") parent_covid_date: RequestBody,
        @Part("convention_ques_id") convention_member: RequestBody,
        @Part("answer") conventionAnswer: RequestBody,
        @Part("physician_name") conventionPhysicianName: RequestBody,
        @Part("physician_email") conventionPhysicianEmail: RequestBody,
        @Part("physician_phone") conventionPhysicianPhone: RequestBody,
        @Part("medication_allergies") conventionMedAllergies: RequestBody,
        @Part("food_allergies") conventionFoodAllergies: RequestBody,
        @Part("other_allergies") conventionOtherAllergies: RequestBody,
        @Part("current_medications") conventionCurrentMedications: RequestBody,
        @Part("facility_id") facility_id: RequestBody,
        @Part("package_id") package_id: RequestBody,
        @Part("case_id") case_id: RequestBody,
        @Part image: MultipartBody.Part,
    ): Call<ResponseBody>

    /**
     * Overload for the same arrival_screening action that adds vaccine_name, vaccine_country and
     * vaccine_date after covid_vaccinate, and a vaccine_certificate file part before the image,
     * forty-six arguments in all. Both unnamed parts must carry their own names, and the
     * certificate goes into the body ahead of the image.
     */
    @Multipart
    @POST("API/add_arrival_form.php?arrival_screening")
    fun arrival_screening(
        @Part("user_id") user_id: RequestBody,
        @Part("passport_no") passport_no: RequestBody,
        @Part("contact_num_LIB") contact_num_LIB: RequestBody,
        @Part("country_code_home_country") country_code_home_country: RequestBody,
        @Part("contact_num_home_country") contact_num_home_country: RequestBody,
        @Part("full_address") full_address: RequestBody,
        @Part("nationality") nationality: RequestBody,
        @Part("occupation") occupation: RequestBody,
        @Part("next_of_kin_name") next_of_kin_name: RequestBody,
        @Part("relation_with_kin") relation_with_kin: RequestBody,
        @Part("next_of_kin_country_code") next_of_kin_country_code: RequestBody,
        @Part("next_of_kin_phone") next_of_kin_phone: RequestBody,
        @Part("origin_country_id") origin_country_id: RequestBody,
        @Part("origin_city_id") origin_city_id: RequestBody,
        @Part("origin_date_of_travel") origin_date_of_travel: RequestBody,
        @Part("origin_flight_vessel_vehicle_number") origin_flight_vessel_vehicle_number: RequestBody,
        @Part("seat_no") seatNbr: RequestBody,
        @Part("transit_country") transit_country: RequestBody,
        @Part("visited_country_data") visited_country_data: RequestBody,
        @Part("symptoms") symptoms: RequestBody,
        @Part("covid_vaccinate") covid_vaccinate: RequestBody,
        @Part("vaccine_name") vaccine_name: RequestBody,
        @Part("vaccine_country") vaccine_country: RequestBody,
        @Part("vaccine_date") vaccine_date: RequestBody,
        @Part("yellow_fever") yellow_fever: RequestBody,
        @Part("child_data") child_data: RequestBody,
        @Part("payment_status") payment_status: RequestBody,
        @Part("payment_reference_id") payment_reference_id: RequestBody,
        @Part("is_exempt_traveler") is_exempt_traveler: RequestBody,
        @Part("amount") amount: RequestBody,
        @Part("parent_covid_image") parent_covid_image: RequestBody,
        @Part("parent_covid_date") parent_covid_date: RequestBody,
        @Part("convention_ques_id") convention_member: RequestBody,
        @Part("answer") conventionAnswer: RequestBody,
        @Part("physician_name") conventionPhysicianName: RequestBody,
        @Part("physician_email") conventionPhysicianEmail: RequestBody,
        @Part("physician_phone") conventionPhysicianPhone: RequestBody,
        @Part("medication_allergies") conventionMedAllergies: RequestBody,
        @Part("food_allergies") conventionFoodAllergies: RequestBody,
        @Part("other_allergies") conventionOtherAllergies: RequestBody,
        @Part("current_medications") conventionCurrentMedications: RequestBody,
        @Part("facility_id") facility_id: RequestBody,
        @Part("package_id") package_id: RequestBody,
        @Part("case_id") case_id: RequestBody,
        @Part vaccine_certificate: MultipartBody.Part,
        @Part image: MultipartBody.Part,
    ): Call<ResponseBody>

    /**
     * Update counterpart of the first arrival_screening overload, posted to api.php instead of
     * add_arrival_form.php. arrival_id, second in the list, identifies the record, giving
     * forty-two text parts and an image. It sends no vaccine fields and no certificate.
     */
    @Multipart
    @POST("api.php?update_arrival_screening")
    fun updateArrivalScreening(
        @Part("user_id") user_id: RequestBody,
        @Part("arrival_id") arrival_id: RequestBody,
        @Part("passport_no") passport_no: RequestBody,
        @Part("contact_num_LIB") contact_num_LIB: RequestBody,
        @Part("country_code_home_country") country_code_home_country: RequestBody,
        @Part("contact_num_home_country") contact_num_home_country: RequestBody,
        @Part("full_address") full_address: RequestBody,
        @Part("nationality") nationality: RequestBody,
        @Part("occupation") occupation: RequestBody,
        @Part("next_of_kin_name") next_of_kin_name: RequestBody,
        @Part("relation_with_kin") relation_with_kin: RequestBody,
        @Part("next_of_kin_country_code") next_of_kin_country_code: RequestBody,
        @Part("next_of_kin_phone") next_of_kin_phone: RequestBody,
        @Part("origin_country_id") origin_country_id: RequestBody,
        @Part("origin_city_id") origin_city_id: RequestBody,
        @Part("origin_date_of_travel") origin_date_of_travel: RequestBody,
        @Part("origin_flight_vessel_vehicle_number") origin_flight_vessel_vehicle_number: RequestBody,
        @Part("seat_no") seatNbr: RequestBody,
        @Part("transit_country") transit_country: RequestBody,
        @Part("visited_country_data") visited_country_data: RequestBody,
        @Part("symptoms") symptoms: RequestBody,
        @Part("covid_vaccinate") covid_vaccinate: RequestBody,
        @Part("yellow_fever") yellow_fever: RequestBody,
        @Part("child_data") child_data: RequestBody,
        @Part("payment_status") payment_status: RequestBody,
        @Part("payment_reference_id") payment_reference_id: RequestBody,
        @Part("is_exempt_traveler") is_exempt_traveler: RequestBody,
        @Part("amount") amount: RequestBody,
        @Part("parent_covid_image") parent_covid_image: RequestBody,
        @Part("parent_covid_date") parent_covid_date: RequestBody,
        @Part("convention_ques_id") convention_member: RequestBody,
        @Part("answer") conventionAnswer: RequestBody,
        @Part("physician_name") conventionPhysicianName: RequestBody,
        @Part("physician_email") conventionPhysicianEmail: RequestBody,
        @Part("physician_phone") conventionPhysicianPhone: RequestBody,
        @Part("medication_allergies") conventionMedAllergies: RequestBody,
        @Part("food_allergies") conventionFoodAllergies: RequestBody,
        @Part("other_allergies") conventionOtherAllergies: RequestBody,
        @Part("current_medications") conventionCurrentMedications: RequestBody,
        @Part("facility_id") facility_id: RequestBody,
        @Part("package_id") package_id: RequestBody,
        @Part("case_id") case_id: RequestBody,
        @Part image: MultipartBody.Part,
    ): Call<ResponseBody>

    /**
     * Also posts to update_arrival_screening and includes the three vaccine text fields, but no
     * certificate part; the image is the only file, forty-five text parts in all.
     */
    @Multipart
    @POST("api.php?update_arrival_screening")
    fun updateArrivalScreeningWithoutVaccinationImage(
        @Part("user_id") user_id: RequestBody,
        @Part("arrival_id") arrival_id: RequestBody,
        @Part("passport_no") passport_no: RequestBody,
        @Part("contact_num_LIB") contact_num_LIB: RequestBody,
        @Part("country_code_home_country") country_code_home_country: RequestBody,
        @Part("contact_num_home_country") contact_num_home_country: RequestBody,
        @Part("full_address") full_address: RequestBody,
        @Part("nationality") nationality: RequestBody,
        @Part("occupation") occupation: RequestBody,
        @Part("next_of_kin_name") next_of_kin_name: RequestBody,
        @Part("relation_with_kin") relation_with_kin: RequestBody,
        @Part("next_of_kin_country_code") next_of_kin_country_code: RequestBody,
        @Part("next_of_kin_phone") next_of_kin_phone: RequestBody,
        @Part("origin_country_id") origin_country_id: RequestBody,
        @Part("origin_city_id") origin_city_id: RequestBody,
        @Part("origin_date_of_travel") origin_date_of_travel: RequestBody,
        @Part("origin_flight_vessel_vehicle_number") origin_flight_vessel_vehicle_number: RequestBody,
        @Part("seat_no") seatNbr: RequestBody,
        @Part("transit_country") transit_country: RequestBody,
        @Part("visited_country_data") visited_country_data: RequestBody,
        @Part("symptoms") symptoms: RequestBody,
        @Part("covid_vaccinate") covid_vaccinate: RequestBody,
        @Part("vaccine_name") vaccine_name: RequestBody,
        @Part("vaccine_country") vaccine_country: RequestBody,
        @Part("vaccine_date") vaccine_date: RequestBody,
        @Part("yellow_fever") yellow_fever: RequestBody,
        @Part("child_data") child_data: RequestBody,
        @Part("payment_status") payment_status: RequestBody,
        @Part("payment_reference_id") payment_reference_id: RequestBody,
        @Part("is_exempt_traveler") is_exempt_traveler: RequestBody,
        @Part("amount") amount: RequestBody,
        @Part("parent_covid_image") parent_covid_image: RequestBody,
        @Part("parent_covid_date") parent_covid_date: RequestBody,
        @Part("convention_ques_id") convention_member: RequestBody,
        @Part("answer") conventionAnswer: RequestBody,
        @Part("physician_name") conventionPhysicianName: RequestBody,
        @Part("physician_email") conventionPhysicianEmail: RequestBody,
        @Part("physician_phone") conventionPhysicianPhone: RequestBody,
        @Part("medication_allergies") conventionMedAllergies: RequestBody,
        @Part("food_allergies") conventionFoodAllergies: RequestBody,
        @Part("other_allergies") conventionOtherAllergies: RequestBody,
        @Part("current_medications") conventionCurrentMedications: RequestBody,
        @Part("facility_id") facility_id: RequestBody,
        @Part("package_id") package_id: RequestBody,
        @Part("case_id") case_id: RequestBody,
        @Part image: MultipartBody.Part,
    ): Call<ResponseBody>

    /**
     * The fullest update form: the three vaccine text fields plus a vaccine_certificate file part
     * ahead of the image. Of the three update methods on this path, it is the only one that sends
     * a certificate.
     */
    @Multipart
    @POST("api.php?update_arrival_screening")
    fun updateArrivalWithVaccinationDetail(
        @Part("user_id") user_id: RequestBody,
        @Part("arrival_id") arrival_id: RequestBody,
        @Part("passport_no") passport_no: RequestBody,
        @Part("contact_num_LIB") contact_num_LIB: RequestBody,
        @Part("country_code_home_country") country_code_home_country: RequestBody,
        @Part("contact_num_home_country") contact_num_home_country: RequestBody,
        @Part("full_address") full_address: RequestBody,
        @Part("nationality") nationality: RequestBody,
        @Part("occupation") occupation: RequestBody,
        @Part("next_of_kin_name") next_of_kin_name: RequestBody,
        @Part("relation_with_kin") relation_with_kin: RequestBody,
        @Part("next_of_kin_country_code") next_of_kin_country_code: RequestBody,
        @Part("next_of_kin_phone") next_of_kin_phone: RequestBody,
        @Part("origin_country_id") origin_country_id: RequestBody,
        @Part("origin_city_id") origin_city_id: RequestBody,
        @Part("origin_date_of_travel") origin_date_of_travel: RequestBody,
        @Part("origin_flight_vessel_vehicle_number") origin_flight_vessel_vehicle_number: RequestBody,
        @Part("seat_no") seatNbr: RequestBody,
        @Part("transit_country") transit_country: RequestBody,
        @Part("visited_country_data") visited_country_data: RequestBody,
        @Part("symptoms") symptoms: RequestBody,
        @Part("covid_vaccinate") covid_vaccinate: RequestBody,
        @Part("vaccine_name") vaccine_name: RequestBody,
        @Part("vaccine_country") vaccine_country: RequestBody,
        @Part("vaccine_date") vaccine_date: RequestBody,
        @Part("yellow_fever") yellow_fever: RequestBody,
        @Part("child_data") child_data: RequestBody,
        @Part("payment_status") payment_status: RequestBody,
        @Part("payment_reference_id") payment_reference_id: RequestBody,
        @Part("is_exempt_traveler") is_exempt_traveler: RequestBody,
        @Part("amount") amount: RequestBody,
        @Part("parent_covid_image") parent_covid_image: RequestBody,
        @Part("parent_covid_date") parent_covid_date: RequestBody,
        @Part("convention_ques_id") convention_member: RequestBody,
        @Part("answer") conventionAnswer: RequestBody,
        @Part("physician_name") conventionPhysicianName: RequestBody,
        @Part("physician_email") conventionPhysicianEmail: RequestBody,
        @Part("physician_phone") conventionPhysicianPhone: RequestBody,
        @Part("medication_allergies") conventionMedAllergies: RequestBody,
        @Part("food_allergies") conventionFoodAllergies: RequestBody,
        @Part("other_allergies") conventionOtherAllergies: RequestBody,
        @Part("current_medications") conventionCurrentMedications: RequestBody,
        @Part("facility_id") facility_id: RequestBody,
        @Part("package_id") package_id: RequestBody,
        @Part("case_id") case_id: RequestBody,
        @Part vaccine_certificate: MultipartBody.Part,
        @Part image: MultipartBody.Part,
    ): Call<ResponseBody>

    /**
     * Multipart POST to the user_details script with user_id as text and the picture as an unnamed
     * part carrying its own name.
     */
    @Multipart
    @POST("API/user_details.php?update_user_image")
    fun updateProfilePic(
        @Part("user_id") user_id: RequestBody,
        @Part img: MultipartBody.Part,
    ): Call<ResponseBody>

    /**
     * Despite the method name, the path's action key is get_covid_result; only user_id is sent.
     */
    @FormUrlEncoded
    @POST("API/vaccination_certificates.php?get_covid_result")
    fun getVaccinationCertificates(
        @Field("user_id") user_id: String,
    ): Call<ResponseBody>

    /**
     * Typed Call: the immigration data saved by the two immigration methods above is decoded into
     * GetFilledImmigrationFormModel.
     */
    @FormUrlEncoded
    @POST("api.php?get_immigration_data")
    fun getImmigrationFormData(
        @Field("user_id") user_id: String,
    ): Call<GetFilledImmigrationFormModel>

    /**
     * Parameterless GET to the observation_facility script, decoded into
     * HighRiskProtocolMainModel.
     */
    @GET("API/observation_facility.php?get_facilities")
    fun getHighRiskProtocolsApi(
    ): Call<HighRiskProtocolMainModel>

    /**
     * Keyed by arrival_id rather than user_id. The five fields go out in parameter order, with the
     * amount as a string.
     */
    @FormUrlEncoded
    @POST("API/arrival_payment.php?update_payment_status")
    fun updatePaymentStatusApi(
        @Field("arrival_id") arrival_id: String,
        @Field("payment_status") paymentStatus: String,
        @Field("payment_reference_id") paymentReferenceID: String,
        @Field("payment_mode") payment_mode: String,
        @Field("amount") amount: String,
    ): Call<ResponseBody>

    @GET("country/liberia")
    fun getCovidDayWiseData(
        @Query("date_from") dateFrom: String,
        @Query("date_to") dateTo: String,
    ): Call<ResponseBody>

    /**
     * Same path as getCovidDayWiseData, but the query keys are from and to, so the same arguments
     * produce country/liberia?from=a&to=b.
     */
    @GET("country/liberia")
    fun getCovidDayWiseDataNew(
        @Query("from") dateFrom: String,
        @Query("to") dateTo: String,
    ): Call<ResponseBody>

    /**
     * Form POST to the mct_local_question script; all answers travel in the single data string.
     */
    @FormUrlEncoded
    @POST("API/mct_local_question.php?submit_local_answers")
    fun submitLocaliteAnswerApi(
        @Field("user_id") userId: String,
        @Field("data") data: String,
    ): Call<ResponseBody>

    /**
     * All users go in one users string, so the caller must pack several users into that value
     * before the call.
     */
    @FormUrlEncoded
    @POST("api.php?check_assessment")
    fun checkAssessment(
        @Field("users") users: String,
    ): Call<ResponseBody>

    /**
     * Same single users field as checkAssessment, posted to the resident action instead.
     */
    @FormUrlEncoded
    @POST("api.php?check_resident_assessment")
    fun checkResidentAssessment(
        @Field("users") users: String,
    ): Call<ResponseBody>

    /**
     * All passport entries travel in one passport_data string, serialized by the caller.
     */
    @FormUrlEncoded
    @POST("api.php?update_passport")
    fun updatePassportNumbers(
        @Field("passport_data") passport_data: String,
    ): Call<ResponseBody>

    /**
     * The parameter recoverStepReceiveOn is sent under the key phone, to the check_phone action of
     * the user_details script.
     */
    @FormUrlEncoded
    @POST("API/user_details.php?check_phone")
    fun checkUserPhoneExistance(
        @Field("phone") recoverStepReceiveOn: String,
    ): Call<ResponseBody>


    /**
     * Form POST of user_id to the get_letter action; the raw body is returned.
     */
    @FormUrlEncoded
    @POST("api.php?get_letter")
    fun getLetterApi(
        @Field("user_id") user_id: String,
    ): Call<ResponseBody>

    /**
     * Form-encoded contact message with five fields; contactUsWithImage sends the same keys to the
     * same action as multipart with an attachment.
     */
    @FormUrlEncoded
    @POST("api.php?contact_us")
    fun contactUs(
        @Field("name") name: String,
        @Field("email") email: String,
        @Field("phone") phone: String,
        @Field("message") message: String,
        @Field("device_id") device_id: String,
    ): Call<ResponseBody>

    /**
     * Multipart form of contactUs: the same five keys as text parts, plus an unnamed image part
     * that must carry its own name.
     */
    @Multipart
    @POST("api.php?contact_us")
    fun contactUsWithImage(
        @Part("name") name: RequestBody,
        @Part("email") email: RequestBody,
        @Part("phone") phone: RequestBody,
        @Part("message") message: RequestBody,
        @Part("device_id") device_id: RequestBody,
        @Part img: MultipartBody.Part,
    ): Call<ResponseBody>

    /**
     * Sends both case_id and user_id to the case_id_validation script. Case id is also one of the
     * arrival-screening parts.
     */
    @FormUrlEncoded
    @POST("API/case_id_validation.php?validate_case_id")
    fun checkCaseId(
        @Field("case_id") case_id: String,
        @Field("user_id") user_id: String,
    ): Call<ResponseBody>

    /**
     * Form POST of user_id to get_user_all_arriving_screening, the listing counterpart of
     * getFormDetails below.
     */
    @FormUrlEncoded
    @POST("api.php?get_user_all_arriving_screening")
    fun getAllArrivalForms(
        @Field("user_id") user_id: String,
    ): Call<ResponseBody>

    /**
     * Takes an arrival_id beside the user_id, the same key the update-screening and payment-status
     * requests carry.
     */
    @FormUrlEncoded
    @POST("api.php?get_arrival_screening")
    fun getFormDetails(
        @Field("user_id") user_id: String,
        @Field("arrival_id") arrival_id: String,
    ): Call<ResponseBody>

    /**
     * Parameterless GET for the payment_setting action; the raw body is returned.
     */
    @GET("api.php?payment_setting")
    fun getArrivalFormPaymentStatus(
    ): Call<ResponseBody>

    /**
     * Parameterless GET for the get_flights_data action; like the other raw-body calls, the caller
     * parses the result.
     */
    @GET("api.php?get_flights_data")
    fun getFlightsData(
    ): Call<ResponseBody>

}
