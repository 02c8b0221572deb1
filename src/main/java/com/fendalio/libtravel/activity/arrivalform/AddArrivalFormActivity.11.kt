package com.fendalio.libtravel.activity.arrivalform

import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.simplify.ink.InkView
import com.fendalio.libtravel.R
import com.fendalio.libtravel.model.ChildArrivalFormModel
import com.fendalio.libtravel.payment.Covid19PaymentInfoModel
import com.fendalio.libtravel.utils.Alert
import java.io.File

class AddArrivalFormActivity : AppCompatActivity(),View.OnClickListener,View.OnTouchListener {

    private var context: AddArrivalFormActivity = this@AddArrivalFormActivity

    private var covidTestCost: String = "0"
    private var facilityPackageId: String = ""
    private var facilityId: String = ""
    private var packagePerPersonPrice: Int = 0
    private var packagePrice: Int = 0

    private var inkSignature: InkView? = null
    var bitmap: Bitmap? = null
    private var tvClearSignature: TextView? = null
    private var tvSubmitSignature: TextView? = null
    private var file: File? = null
    private var paymentStatus: String = "Pending"
    private var paymentReferenceID: String = ""
    /**
     * Shows a full-screen signature dialog. The form is submitted only from its submit button, and
     * only once something has been drawn.
     */
    private fun signaturePopUp() {
        signatureDialog = Dialog(context)
        signatureDialog.setContentView(R.layout.signature_view)
        signatureDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        inkSignature = signatureDialog.findViewById(R.id.inkSignature)
        tvClearSignature = signatureDialog.findViewById(R.id.tvClearSignature)
        tvSubmitSignature = signatureDialog.findViewById(R.id.tvSubmitSignature)
        signatureDialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        inkSignature!!.setColor(resources.getColor(android.R.color.black))

        // Ink strokes vary between 1.5 and 6.0 in width.
        inkSignature!!.setMinStrokeWidth(1.5f)
        inkSignature!!.setMaxStrokeWidth(6.0f)

        Alert.showLog("PaymentStatus,RefrenceId",paymentStatus+","+paymentReferenceID)
        tvSubmitSignature!!.setOnClickListener {
            if (!inkSignature!!.isViewEmpty) {
                bitmap = inkSignature!!.bitmap
                if (bitmap != null) {

                    // Store the drawn signature as a file before submitting the form
                    file = Alert.getFileFromBitmap(
                        context,
                        bitmap!!
                    )

                    // The signature file is assigned before the dialog closes and addForm() runs.
                    // If the bitmap is null, the dialog stays open and nothing is submitted.
                    signatureDialog.dismiss()
                    addForm()
                }
            } else {
                Alert.showToast(
                    context, getString(R.string.please_provide_your_signature)
                )
            }
        }


        tvClearSignature!!.setOnClickListener { inkSignature!!.clear() }
        signatureDialog.show()
    }
      /**
       * A returned child is added only when the result has a "name" extra. Cancelled results are
       * ignored.
       */
      var resultLauncher: ActivityResultLauncher<Intent> =
          registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
          if (result.resultCode == RESULT_OK) {
              try {
                  val intent = result.data

                  if(intent!!.hasExtra("name")){
                      childList.add(
                          ChildArrivalFormModel(
                              intent.getStringExtra("child_id")+"",
                              intent.getStringExtra("name")+"",
                              "",
                              "",
                              "",
                              true,
                              false,
                              intent.getStringExtra("dob")+"",
                              intent.getStringExtra("gender")+""
                          )
                      )

                      // Each child also gets a payment entry priced at the current covidTestCost,
                      // with its flag set to false.
                      usersList.add(Covid19PaymentInfoModel(intent.getStringExtra("child_id")+"",intent.getStringExtra("name")+"",intent.getStringExtra("dob")+"",covidTestCost,false))

                      // The first child reveals the child sections and creates the adapter. Later
                      // children reuse that adapter, so its order matters.
                      if(childList.size == 1){
                          findViewById<LinearLayout>(R.id.llSelectChildren).visibility = View.VISIBLE
                          findViewById<LinearLayout>(R.id.llChildDetails).visibility = View.VISIBLE
                          setChildAdapter()
                      }else{
                          selectChildAdapter.notifyDataSetChanged()
                      }
                      setAddChildButtonVisibility()
                      childArrivalFormAdapter.notifyDataSetChanged()
                  }
              }catch (e:Exception){

              }
          }
      }
    /**
     * The add-child button shows only while there are fewer than 4 children and the payment status
     * is not "Successful" (case-insensitive).
     */
    private fun setAddChildButtonVisibility() {
        if(childList.size < 4 && !paymentStatus.equals("Successful",true)){
            btnAddChild.visibility = View.VISIBLE
        }else{
            btnAddChild.visibility = View.GONE
        }

    }

      /**
       * When no "hotelAddress" comes back, the country and city selection is cleared and the
       * protocol detail is hidden.
       */
      var hotelQuarantineIntentReceiver: ActivityResultLauncher<Intent> =
          registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
          if (result.resultCode == RESULT_OK) {

              val intent = result.data
              // A result with a hotel address means a quarantine package was chosen
              if( intent?.hasExtra("hotelAddress")!!){
                  findViewById<TextView>(R.id.tvSelectCountry).text = countryName
                  findViewById<TextView>(R.id.tvHighRiskProtocolDetail).visibility = View.VISIBLE
                  facilityPackageId = intent.getStringExtra("id")!!
                  facilityId = intent.getStringExtra("facilityId")!!
                  // Missing price extras fall back to 0.
                  packagePerPersonPrice = intent.getIntExtra("packagePerPersonPrice",0)
                  packagePrice = intent.getIntExtra("packagePrice",0)
                  // The detail shows three lines: hotel name, address and booking price.
                  findViewById<TextView>(R.id.tvHighRiskProtocolDetail).text = intent.getStringExtra("hotelName")!! +"\n"+
                          intent.getStringExtra("hotelAddress")!! +"\n"+ intent.getStringExtra("hotelBookingPrice")!!
              }else{
                  countryName = ""
                  countryId = ""
                  cityId =""
                  findViewById<TextView>(R.id.tvSelectCountry).text = ""
                  findViewById<TextView>(R.id.tvSelectCity).text = ""
                  findViewById<TextView>(R.id.tvHighRiskProtocolDetail).visibility = View.GONE
              }

          }
      }

    private var countryId: String = ""
    private  var countryName: String = ""
    private  var cityId: String = ""

    /**
     * Null or empty input comes back unchanged. Otherwise one character is dropped, e.g. "1,2,"
     * becomes "1,2".
     */
    private fun removeLastChar(s: String?): String? {
        return if (s == null || s.length == 0) {
            s
        } else s.substring(0, s.length - 1)
    }

}
