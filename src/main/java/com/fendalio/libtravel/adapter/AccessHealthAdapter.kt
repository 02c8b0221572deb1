/*
 * Shows a list of health questions in a RecyclerView and binds each row from a shared
 * QuestionsModel list. A row shows either a three-column grid of options, served by a nested
 * AccessHealthAnswerAdapter, or a tappable answer text with a next arrow. Once a non-empty answer
 * string is stored, the row shows that answer in a label instead. The option callback and the next
 * arrow change the model objects in place (isSelected, isAnyAnsweres, isShow, answer) and then
 * rebind. User actions go out through acessHealthQuestionInterface, which must be set with
 * setListenerOnAccessHealthAnswer before the arrow, the OK card or a fixed option is tapped,
 * because those calls use !!.
 */
package com.fendalio.libtravel.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.fendalio.libtravel.R
import com.fendalio.libtravel.model.QuestionsModel
import com.fendalio.libtravel.utils.Alert
import com.fendalio.libtravel.utils.Constants
import com.fendalio.libtravel.utils.ModePrefManager
import com.fendalio.libtravel.utils.SharedPreferencesKey
import java.util.ArrayList

class AccessHealthAdapter(
    var context: Context,
    var questionsModelArrayList: ArrayList<QuestionsModel>,
) :
    RecyclerView.Adapter<AccessHealthAdapter.MyCovid19Holder>() {
    /**
     * Stays null until setListenerOnAccessHealthAnswer is called; answer-text taps are dropped
     * while it is null because that call uses ?., while the other calls would throw.
     */
    var questionInterface: acessHealthQuestionInterface? = null

    /**
     * Looks up the row's views once per inflated item, so each bind only changes their state.
     */
    inner class MyCovid19Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var llQues: LinearLayout
        var llLoader: LinearLayout
        var llEdittext: LinearLayout
        var tvFinalAnswer: TextView
        var tvCovidQues: TextView
        var tvAnswer: TextView
        var rvAnswers: RecyclerView
        var cardOk: CardView
        var ivNext: ImageView
        var viewBelowEdittext: View

        init {
            llQues = itemView.findViewById(R.id.llQues)
            llLoader = itemView.findViewById(R.id.llLoader)
            llEdittext = itemView.findViewById(R.id.llEdittext)
            tvFinalAnswer = itemView.findViewById(R.id.tvFinalAnswer)
            tvCovidQues = itemView.findViewById(R.id.tvCovidQues)
            tvAnswer = itemView.findViewById(R.id.tvAnswer)
            rvAnswers = itemView.findViewById(R.id.rvAnswers)
            cardOk = itemView.findViewById(R.id.cardOk)
            ivNext = itemView.findViewById(R.id.ivNext)
            viewBelowEdittext = itemView.findViewById(R.id.viewBelowEdittext)

            // Options go into three columns of a vertical staggered grid, and nested scrolling is
            // off so the inner list does not take scroll gestures on its own.
            rvAnswers.setNestedScrollingEnabled(false)
            rvAnswers.setLayoutManager(
                StaggeredGridLayoutManager(
                    3, StaggeredGridLayoutManager.VERTICAL
                )
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyCovid19Holder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.custom_covid_ques_answer, parent, false)
        return MyCovid19Holder(view)
    }

    override fun onBindViewHolder(holder: MyCovid19Holder, @SuppressLint("RecyclerView") position: Int) {
        // Rows with isShow false still count as items and keep their slot; only llQues is hidden.
        if (questionsModelArrayList.get(position).isShow) {
            holder.llQues.visibility = View.VISIBLE
            // A new option adapter is built on every bind over the question's own option list, so
            // isSelected flags it reads are the same objects this callback toggles.
            val adapterInstance =
                AccessHealthAnswerAdapter(context, questionsModelArrayList.get(position).optionsModelArrayList)
            // Light colours apply only when the stored mode equals LIGHT_MODE; any other stored
            // value gets the dark palette.
            if (ModePrefManager(context).getPreferenceData(SharedPreferencesKey.MODE_TYPE).equals(Constants.LIGHT_MODE)) {
                holder.tvCovidQues.setBackgroundTintList(
                    ContextCompat.getColorStateList(context, R.color.colorAccent)
                )
                holder.tvFinalAnswer.setBackgroundTintList(
                    ContextCompat.getColorStateList(
                        context,
                        R.color.colorBackgroundLight
                    )
                )
                holder.tvAnswer.setTextColor(context.resources.getColor(R.color.colorTextBlackLight))
                holder.tvAnswer.setHintTextColor(context.resources.getColor(R.color.colorTextBlackLight))
                holder.viewBelowEdittext.setBackgroundColor(context.resources.getColor(R.color.colorlightGrey))
            } else {
                holder.tvAnswer.setTextColor(context.resources.getColor(R.color.colorWhite))
                holder.tvAnswer.setHintTextColor(context.resources.getColor(R.color.colorWhite))
                holder.tvCovidQues.setBackgroundTintList(
                    ContextCompat.getColorStateList(
                        context,
                        R.color.colorSkyBlue
                    )
                )
                holder.tvFinalAnswer.setBackgroundTintList(
                    ContextCompat.getColorStateList(
                        context,
                        R.color.colorFinalAnswerDarkBackground
                    )
                )
                holder.viewBelowEdittext.setBackgroundColor(context.resources.getColor(R.color.colorFinalAnswerDarkBackground))
            }
            // The answer text is a picker trigger, not an edit field: a tap only hands the
            // position to selectCountry, and non-MCQ rows show myCountry on the next bind.
            holder.tvAnswer.setOnClickListener {
                questionInterface?.selectCountry(position)
            }
            if (!questionsModelArrayList.get(position).isMCQ) {
                holder.tvAnswer.text = questionsModelArrayList.get(position).myCountry
            }
            holder.tvCovidQues.setText(questionsModelArrayList.get(position).question)
            if (questionsModelArrayList.get(position).isMCQ) {
                holder.llEdittext.visibility = View.GONE
                holder.rvAnswers.visibility = View.VISIBLE
            } else {
                holder.rvAnswers.visibility = View.GONE
                holder.llEdittext.visibility = View.VISIBLE
            }
            // Text is trimmed before the check, so "   " shows the empty-field toast. For
            // non-empty text the listener is called first and the answer is stored afterwards, so
            // during selectEdittext the model still holds the old answer.
            holder.ivNext.setOnClickListener {
                if (holder.tvAnswer.text.toString().trim().isNotEmpty()) {
                    questionInterface!!.selectEdittext(position, holder.llLoader)
                    questionsModelArrayList.get(position).answer = holder.tvAnswer.text.toString().trim()
                } else {
                    Alert.showToast(
                        context,
                        context.resources.getString(R.string.field_cannot_be_empty)
                    )
                }
            }
            holder.rvAnswers.setAdapter(adapterInstance)
            adapterInstance.setListenerOnAccessHealthAnswer(object :
                AccessHealthAnswerAdapter.covidAnswerInterface {
                // Each tap flips the tapped option's flag; several options can be selected at
                // once.
                override fun selectAccessHealthAnswer(pos: Int) {
                    if (questionsModelArrayList.get(position).optionsModelArrayList.get(pos).isSelected) {
                        questionsModelArrayList.get(position).optionsModelArrayList.get(pos)
                            .isSelected = false
                    } else {
                        questionsModelArrayList.get(position).optionsModelArrayList.get(pos)
                            .isSelected = true
                    }
                    // The scan stops at the first selected option. For example, flags [false,
                    // true, false] set isAnyAnsweres false at i=0, then true at i=1, and break. An
                    // empty option list runs no pass and keeps the previous value.
                    for (i in 0..questionsModelArrayList.get(position).optionsModelArrayList.size - 1) {

                        if (questionsModelArrayList.get(position).optionsModelArrayList.get(i)
                                .isSelected
                        ) {
                            questionsModelArrayList.get(position).isAnyAnsweres = true
                            break
                        } else {
                            questionsModelArrayList.get(position).isAnyAnsweres = false
                        }
                    }
                    // The test below looks at the option just tapped, even when that tap
                    // deselected it. Deselecting a "Yes" option while another option stays
                    // selected still advances the question.
                    if (questionsModelArrayList.get(position).isAnyAnsweres) {
                        // Multi-choice options wait for the OK card; fixed answers advance at once
                        if (!questionsModelArrayList.get(position).optionsModelArrayList.get(pos).answers.equals(context.getString(R.string.none_of_the_above), true)
                            && !questionsModelArrayList.get(position).optionsModelArrayList.get(pos).answers.equals(context.getString(R.string.yes), true)
                            && !questionsModelArrayList.get(position).optionsModelArrayList.get(pos).answers.equals(context.getString(R.string.no), true)
                            && !questionsModelArrayList.get(position).optionsModelArrayList.get(pos).answers.contains(context.getString(R.string.years), true)
                            && !questionsModelArrayList.get(position).optionsModelArrayList.get(pos).answers.contains(context.getString(R.string.degree_celcius), true)
                            && !questionsModelArrayList.get(position).optionsModelArrayList.get(pos).answers.contains(context.getString(R.string.hours), true)
                            && !questionsModelArrayList.get(position).optionsModelArrayList.get(pos).answers.contains(context.getString(R.string.times), true)
                        ) {
                            // onBindViewHolder never touches cardOk visibility, so the value set
                            // here survives the rebind that follows. The early return skips the
                            // second notifyDataSetChanged at the end.
                            holder.cardOk.visibility = View.VISIBLE
                            notifyDataSetChanged()
                            return
                        } else {
                            // Fixed answers advance at once: the row stays shown and the listener
                            // receives the row's loader view.
                            questionsModelArrayList.get(position).isShow = true
                            questionInterface!!.selectAccessHealthAnswer(position, holder.llLoader)
                            holder.cardOk.visibility = View.GONE
                        }
                    } else {
                        // With nothing selected the confirm card is withdrawn.
                        holder.cardOk.visibility = View.GONE
                    }

                    notifyDataSetChanged()
                }

            })
            // Confirms a multi-option selection and advances the same way a fixed answer does. It
            // writes no answer string, so the final label appears only once something else stores
            // one.
            holder.cardOk.setOnClickListener {
                holder.cardOk.visibility = View.GONE
                questionsModelArrayList.get(position).isShow = true
                questionInterface!!.selectAccessHealthAnswer(position, holder.llLoader)
            }
            // A stored answer replaces both input forms. For example, after the arrow stores
            // "abc", the next bind shows "abc" in tvFinalAnswer and hides the grid and text field.
            if (questionsModelArrayList.get(position).answer.length > 0) {
                holder.rvAnswers.visibility = View.GONE
                holder.llEdittext.visibility = View.GONE
                holder.tvFinalAnswer.visibility = View.VISIBLE
                holder.tvFinalAnswer.setText(questionsModelArrayList.get(position).answer)
            } else {
                // Until an answer is stored, the MCQ flag alone chooses between the option grid
                // and the text field.
                if (questionsModelArrayList.get(position).isMCQ) {
                    holder.rvAnswers.visibility = View.VISIBLE
                    holder.llEdittext.visibility = View.GONE
                } else {
                    holder.rvAnswers.visibility = View.GONE
                    holder.llEdittext.visibility = View.VISIBLE
                }
                holder.tvFinalAnswer.visibility = View.GONE
            }
        } else {
            // Hidden rows still take a position, and getItemCount includes them.
            holder.llQues.visibility = View.GONE
        }
    }

    override fun getItemCount(): Int {
        return questionsModelArrayList.size
    }

    fun setListenerOnAccessHealthAnswer(listenerOnCovid19Question: acessHealthQuestionInterface?) {
        questionInterface = listenerOnCovid19Question
    }

    /**
     * Returns the base implementation's id, because this adapter does not assign ids of its own.
     */
    override fun getItemId(position: Int): Long {
        return super.getItemId(position)
    }

    /**
     * Each position is its own view type, so a holder is only reused for the same position and
     * never shows another question's state, such as a visible OK card.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * Callbacks to the host: an advancing option or the OK card calls selectAccessHealthAnswer, an
     * answer-text tap calls selectCountry, and the arrow with non-empty text calls selectEdittext.
     * Calls that take llLoader pass the tapped row's loader view.
     */
    interface acessHealthQuestionInterface {
        fun selectAccessHealthAnswer(position: Int, llLoader: LinearLayout)
        fun selectCountry(position: Int)
        fun selectEdittext(position: Int, llLoader: LinearLayout)
    }
}
