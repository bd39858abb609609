/*
 * Lists a book's exercise results as rows, each showing a bullet, a title and either a coloured
 * score percentage or a no-evaluation label. setData replaces the list without notifying the
 * adapter. onBindViewHolder then hands each ResultResource and the row's context to its view
 * holder. The holder looks up its views once, when it is created. On each bind it uses autoGrade,
 * score and scoreColorRGB to decide which parts to show and what colours to paint.
 */
package com.rentalio.reader.kitaboosdkrenderer.customviews

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.rentalio.reader.kitaboosdkrenderer.R
import com.rentalio.reader.kitaboosdkrenderer.sdkreadertheme.themePojo.ReaderThemeSettingVo
import com.rentalio.reader.kitaboosdkrenderer.views.CustomPlayerUIConstants

class ExerciseChildListAdapter(val readerThemeSettingVo: ReaderThemeSettingVo, val fontTypeFace: Typeface) : RecyclerView.Adapter<ExerciseChildListAdapter.ExerciseChildListViewHolder>() {
    /**
     * Starts empty so getItemCount returns 0 until setData is called.
     */
    private var _resources: List<ResultResource> = ArrayList()


    /**
     * Keeps the given list by reference and does not call notifyDataSetChanged, so the caller must
     * refresh the RecyclerView.
     */
    fun setData(resources: List<ResultResource>) {
        _resources = resources
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExerciseChildListViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.book_result_nested_child_view, parent, false)
        return ExerciseChildListViewHolder(view)
    }


    override fun getItemCount(): Int {
        return _resources.size
    }

    override fun onBindViewHolder(holder: ExerciseChildListViewHolder, position: Int) {
        val data = _resources[position]
        val context: Context = holder.itemView.context
        holder.bindViewsWithData(data, context)
    }


    inner class ExerciseChildListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var textNoEvaluation: TextView
        var percentageBoxContainer: RelativeLayout
        var smallPercentageBox: View
        var textPercentage: TextView
        var exerciseTitle: TextView
        var bulletText: TextView
        var resultNullContainer: RelativeLayout
        var resultNullSmallBg: View
        fun bindViewsWithData(data: ResultResource, context: Context) {
            exerciseTitle.text = data.title
            bulletText.text = CustomPlayerUIConstants.TOC_RESULT_TAB_BULLET_ICON
            // The bullet text is drawn with the typeface handed to the adapter's constructor.
            bulletText.typeface = fontTypeFace

            // Only an explicit true counts as auto-graded; false or null falls through to the
            // no-evaluation branch.
            if (data.autoGrade == true) {
                textNoEvaluation.visibility = View.GONE
                // For a score of 85 the label reads 85%.
                textPercentage.text = data.score.toString() + "%"
                // With neither a score nor a colour there is nothing to show in the box. Otherwise
                // the box is shown.
                if (data.score == null && data.scoreColorRGB == null) {
                    percentageBoxContainer.visibility = View.INVISIBLE
                } else {
                    percentageBoxContainer.visibility = View.VISIBLE
                }
                // An empty colour string is skipped because Color.parseColor would throw on it.
                // The box then keeps whatever visibility the check above set.
                if (data.scoreColorRGB != null) {
                    if (data.scoreColorRGB!!.isNotEmpty()) {
                        percentageBoxContainer.visibility = View.VISIBLE
                        resultNullSmallBg.setBackgroundColor(Color.parseColor(data.scoreColorRGB))
                        smallPercentageBox.setBackgroundColor(Color.parseColor(data.scoreColorRGB))
                        // Same colour with a translucent alpha prefix for the container backgrounds
                        resultNullContainer.setBackgroundColor(Color.parseColor(data.scoreColorRGB?.replace("#", "#41")))
                        // For example, #4CAF50 becomes #414CAF50. That is an ARGB value with alpha
                        // 0x41, about a quarter opaque, over the same colour.
                        percentageBoxContainer.setBackgroundColor(Color.parseColor(data.scoreColorRGB?.replace("#", "#41")))
                    }
                }
            } else {
                // Ungraded exercises hide the score box and show the no-evaluation text instead.
                // INVISIBLE still takes part in layout, so the box keeps its space.
                percentageBoxContainer.visibility = View.INVISIBLE
                textNoEvaluation.visibility = View.VISIBLE
            }
        }

        /**
         * Views are found once per holder and reused across binds of recycled rows.
         */
        init {
            textNoEvaluation = itemView.findViewById(R.id.text_no_evaluation)
            percentageBoxContainer = itemView.findViewById(R.id.reading_percentage_container)
            smallPercentageBox = itemView.findViewById(R.id.percentage_small_box)
            textPercentage = itemView.findViewById(R.id.text_percentage)
            exerciseTitle = itemView.findViewById(R.id.exercise_title)
            bulletText = itemView.findViewById(R.id.bullet_dot)
            resultNullContainer = itemView.findViewById(R.id.result_null_container)
            resultNullSmallBg = itemView.findViewById(R.id.small_box)
        }
    }

}
