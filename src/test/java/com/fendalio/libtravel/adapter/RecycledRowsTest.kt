/*
 * Checks that the app's list adapters fully rebind a reused row holder, so nothing of an earlier
 * item stays visible or active. Most tests use recycled, which creates one holder, binds it to one
 * position, optionally waits, and then binds the same holder to another position. Tests that need
 * a real list use laidOut instead. It attaches the adapter to the shared RecyclerView and lays it
 * out at a fixed size, so adapter positions resolve to holders. The context and the parent list
 * are shared by every helper in a test.
 */
package com.fendalio.libtravel.adapter

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fendalio.libtravel.TestSupport
import com.fendalio.libtravel.model.ChildArrivalFormModel
import com.fendalio.libtravel.model.ChildModel
import com.fendalio.libtravel.model.ContactModel
import com.fendalio.libtravel.model.DashboardToolsModel
import com.fendalio.libtravel.model.EditPassportNumberModel
import com.fendalio.libtravel.model.OptionsModel
import com.fendalio.libtravel.model.UserModel
import com.fendalio.libtravel.utils.PrefManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** A row holder bound to one item and then recycled for another shows only the second item. */
@RunWith(RobolectricTestRunner::class)
class RecycledRowsTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * The item animator is off so a changed item is rebound in the holder already showing it. With
     * the default animator, a change without a payload gets a separate holder, and the assertSame
     * check further down would fail.
     */
    private val parent = RecyclerView(context).apply { layoutManager = LinearLayoutManager(context); itemAnimator = null }

    /** A holder of [adapter] bound to [first], then rebound to [second]. */
    private fun <H : RecyclerView.ViewHolder> recycled(adapter: RecyclerView.Adapter<H>, first: Int, second: Int, between: (H) -> Unit = {}): H =
        adapter.onCreateViewHolder(parent, 0).also {
            adapter.onBindViewHolder(it, first)
            between(it)
            adapter.onBindViewHolder(it, second)
        }

    /** The holder [adapter] shows at [position] once laid out in a list. */
    private fun laidOut(adapter: RecyclerView.Adapter<*>, position: Int): RecyclerView.ViewHolder {
        // Setting the adapter again would recycle every shown row, so an adapter already in place
        // is kept and a holder found earlier stays bound.
        if (parent.adapter !== adapter) parent.adapter = adapter
        // An exact 1080 by 2000 size gives the list room to lay out its first rows. The !! below
        // fails the test if the position was not laid out.
        parent.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        parent.layout(0, 0, 1080, 2000)
        return parent.findViewHolderForAdapterPosition(position)!!
    }

    /**
     * A file URI to the app icon, resolved from the working directory the tests run in.
     */
    private val photo = "file://" + File("src/main/res/drawable/app_icon.png").absolutePath

    /** Waits for Glide to show the photo of the first bind before the holder is recycled. */
    private fun photoShown(view: android.widget.ImageView) = TestSupport.waitFor("photo") { view.drawable != null }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // typeface styles as on a device
    fun unselectedAnswerIsNotBold() {
        val answers = AccessHealthAnswerAdapter(context, arrayListOf(OptionsModel("1", "1", "Yes", true), OptionsModel("2", "1", "No", false)))
        // The first option is bound with its flag set and the second without it, so any bold left
        // over from the first bind would show here.
        assertFalse(recycled(answers, 0, 1).tvAnswers.typeface.isBold)
    }

    @Test
    fun contactRowsShowAgainAfterAContactWithoutThem() {
        // The first contact has every field empty and the second has every field filled, so any
        // row hidden for the first must be shown again.
        val contacts = ContactsAdapter(context, arrayListOf(ContactModel("", "", "", "", "Helpline", ""),
            ContactModel("4455", "4466", "a@b.lr", "c@d.lr", "Helpline", "Email")))
        val contact = recycled(contacts, 0, 1)
        listOf(contact.llContact1, contact.llContact2, contact.llEmail1, contact.llEmail2, contact.tvHelplineEmail)
            .forEach { assertEquals(View.VISIBLE, it.visibility) }
    }

    @Test
    fun passportRowWritesOnlyItsOwnNumber() {
        val passports = arrayListOf(EditPassportNumberModel("1", "Ada", "P1111111", true), EditPassportNumberModel("2", "Kojo", "C2222222", true))
        val passport = recycled(EditPassportNumberAdapter(context, passports), 0, 1)
        // Typing into the rebound field must change only the second model; the first keeps its
        // number.
        passport.etEditPassportNumber.text = "C3333333"
        assertEquals(listOf("P1111111", "C3333333"), passports.map { it.passportNumber })
    }

    @Test
    fun unfilledChildPassportNumberCanBeTyped() {
        // the row's watcher needs the row in a list: its holder is rebound there to another child
        val kids = arrayListOf(ChildArrivalFormModel("1", "Ama", "C1", "", "", true, true, "", ""))
        val adapter = ChildArrivalFormAdapter(kids, context)
        val row = laidOut(adapter, 0) as ChildArrivalFormAdapter.MyViewHolder
        // The row's child is replaced by one with an empty passport number and other flags, and
        // the change is notified so the list rebinds.
        kids[0] = ChildArrivalFormModel("2", "Kojo", "", "", "", true, false, "", "")
        adapter.notifyItemChanged(0)
        // Confirms the same holder was rebound in place, which the disabled item animator allows.
        assertSame(row, laidOut(adapter, 0))
        assertTrue(row.etChildPassportNumber.isEnabled)
    }

    @Test
    fun disabledToolTileTakesNoTap() {
        // with a referral code only tile 2 answers a tap
        PrefManager(context).setPreferenceData("referral_code", "REF1")
        val tile = DashboardToolsModel("Tool", "", "", "1", "", "", "Tool")
        val tools = DashboardToolsAdapter(context, arrayListOf(tile, tile, tile))
        // Binds the tile at position 2, which takes taps, then position 0, whose holder must lose
        // that listener.
        assertFalse(recycled(tools, 2, 0).itemView.hasOnClickListeners())
    }

    @Test
    fun rowWithoutPhotoShowsNoEarlierPhoto() {
        val users = SelectUserAdapter(context, arrayListOf(UserModel("1", "Ada", photo, false), UserModel("2", "Kojo", "", false)))
        // The wait lets the first photo load before the rebind, so a late load or a kept drawable
        // would leave the image non-null.
        assertNull(recycled(users, 0, 1) { photoShown(it.rivProImage) }.rivProImage.drawable)
        val children = ChildAdapter(context, arrayListOf(ChildModel("", "Ama", "", "", photo), ChildModel("", "Kojo", "", "", "")))
        assertNull(recycled(children, 0, 1) { photoShown(it.rivChild) }.rivChild.drawable)
    }

    @Test
    fun contactTappedAfterARemovalIsTheOneShown() {
        val list = arrayListOf(ContactModel("1111", "", "", "", "First", ""), ContactModel("2222", "", "", "", "Second", ""))
        val contacts = ContactsAdapter(context, list)
        var tapped = -1
        contacts.setClickOnInterface(object : ContactsAdapter.itemClickListener {
            override fun onEmail1Click(position: Int) {}
            override fun onEmail2Click(position: Int) {}
            override fun onContact1Click(position: Int) { tapped = position }
            override fun onContact2Click(position: Int) {}
        })
        // The holder at position 1 is kept. After the first contact is removed, it shows the only
        // remaining contact.
        val second = laidOut(contacts, 1) as ContactsAdapter.MyViewHolder
        contacts.removeItem(0)
        // The listener must get the holder's current position 0, so list[0] gives 2222. The old
        // position 1 would be past the end of the one-item list.
        second.tvContact1.performClick()
        assertEquals("2222", list[tapped].phone1)
    }
}
