/*
 * Filters a list of highlights and notes by color, page range and date, sorts it by page or by
 * date, and exports it as a PDF that is opened in an external viewer. onViewCreated reads the list
 * from the fragment arguments and wires the filter controls, whose watchers keep the page bounds
 * in pageStartID and pageEndID. onClick runs the checks and filters in a fixed order and passes
 * the surviving list to callDownload, which starts a coroutine on the main dispatcher.
 * onAllDownloadsComplete reads the page-number checkbox and builds the PDF through
 * onFilterCompleted, which uses addImageTextSpan for JSON notes. EXPORT_ORDER, set in onClick,
 * decides the PDF layout, so the layout follows the order chosen at the last export click.
 */
package com.rentalio.reader.kitaboosdkrenderer.customviews

import android.app.DatePickerDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Environment
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment

import com.rentalio.commons.KitabooSDKModel
import com.rentalio.commons.iconify.Typefaces
import com.rentalio.customui.datamodel.HighlightVO
import com.rentalio.customui.iconify.Utils
import com.rentalio.commons.Constants.PlayerUIConstants
import com.rentalio.reader.kitaboosdkrenderer.R
import com.rentalio.reader.kitaboosdkrenderer.interfaces.MyDataFilterEventCallback
import com.rentalio.reader.kitaboosdkrenderer.utils.HighlightSorter
import com.itextpdf.io.image.ImageDataFactory
import com.itextpdf.kernel.colors.DeviceRgb
import com.itextpdf.kernel.events.PdfDocumentEvent
import com.itextpdf.kernel.font.PdfFont
import com.itextpdf.kernel.font.PdfFontFactory
import com.itextpdf.kernel.pdf.PdfDocument
import com.itextpdf.kernel.pdf.PdfWriter
import com.itextpdf.layout.Document
import com.itextpdf.layout.element.Image
import com.itextpdf.layout.element.Paragraph
import com.itextpdf.layout.property.TextAlignment

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.Locale
import java.util.StringTokenizer
import java.util.UUID

import kotlin.math.roundToInt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONObject

/**
 * Serves as both the dialog and the click listener for the two date fields and the export button;
 * onClick tells them apart by view id.
 */
class ExportMyDataFilterDialog: DialogFragment(), View.OnClickListener {
    /**
     * Filled once in onViewCreated from the "highlightList" argument; each filter stage in onClick
     * starts from this list and never writes back to it.
     */
    private lateinit var highlightDataList: ArrayList<HighlightVO>
    private lateinit var iconClose: TextView
    private lateinit var editTextStartDate: EditText
    private lateinit var editTextEndDate: EditText
    private lateinit var _fontTypeFace: Typeface
    /**
     * Stored by setCallback.
     */
    private var _listener: MyDataFilterEventCallback?=null
    /**
     * -1 means the bound is not set; the two TextWatchers keep these in step with the page fields,
     * and onClick reads them when exporting.
     */
    private var pageStartID=-1
    private var pageEndID=-1
    /**
     * Two tags for the export order; EXPORT_ORDER starts as page order and is reassigned on each
     * export click before the PDF is built.
     */
    private var EXPORT_ORDER_BY_PAGE_ID="pageID"
    private var EXPORT_ORDER_BY_DATE="date"
    private var EXPORT_ORDER=EXPORT_ORDER_BY_PAGE_ID
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.export_my_data_filter_dialog,container,false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The caller must store a serializable ArrayList under "highlightList"; if the argument is
        // missing, the cast fails with an exception as soon as the view is created.
        highlightDataList=arguments?.getSerializable("highlightList") as ArrayList<HighlightVO>
        // Must run before iconClose reads _fontTypeFace below, since reading the lateinit field
        // first would throw.
        setFontTypeface()
        editTextStartDate=view.findViewById(R.id.note_start_date)
        editTextStartDate.setOnClickListener(this@ExportMyDataFilterDialog)

        editTextEndDate=view.findViewById(R.id.note_end_date)
        editTextEndDate.setOnClickListener(this@ExportMyDataFilterDialog)

        iconClose=view.findViewById(R.id.icon_close)
        iconClose.typeface=_fontTypeFace
        // The close icon is a glyph drawn with the icon font, not an image.
        iconClose.text= PlayerUIConstants.SEARCHVIEW_CLOSE_IC_TEXT

        iconClose.setOnClickListener {
            dismiss()
        }

        view.findViewById<EditText>(R.id.filter_page_start).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // An empty field maps to the -1 sentinel, meaning no lower bound; otherwise the digits
            // become the bound, so typing "12" gives 12 and clearing gives -1.
            override fun afterTextChanged(s: Editable?) {
                pageStartID=if (s.toString().isEmpty()) -1
                else s.toString().toInt()
                // The "all pages" box is checked only while both bounds are -1, so it reflects
                // whether any page bound has been typed.
                view.findViewById<CheckBox>(R.id.text_page_all).isChecked=pageStartID==-1 && pageEndID==-1
                if(s.toString().isEmpty()){
                    // The background marks the field as filled or empty.
                    view.findViewById<EditText>(R.id.filter_page_start).background=resources.getDrawable(R.drawable.my_data_filter_edit_text_bg)
                }else{
                    view.findViewById<EditText>(R.id.filter_page_start).background=resources.getDrawable(R.drawable.my_data_filter_edit_text_selected)
                }
            }

        })
        view.findViewById<EditText>(R.id.filter_page_end).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Same as the start watcher: an empty field gives -1, meaning no upper bound.
            override fun afterTextChanged(s: Editable?) {
                pageEndID=if (s.toString().isEmpty()) -1
                else s.toString().toInt()
                view.findViewById<CheckBox>(R.id.text_page_all).isChecked=pageStartID==-1 && pageEndID==-1
                if(s.toString().isEmpty()){
                    view.findViewById<EditText>(R.id.filter_page_end).background=resources.getDrawable(R.drawable.my_data_filter_edit_text_bg)
                }else{
                    view.findViewById<EditText>(R.id.filter_page_end).background=resources.getDrawable(R.drawable.my_data_filter_edit_text_selected)
                }
            }

        })

        // Checking "all pages" clears both bound fields, and their watchers then reset pageStartID
        // and pageEndID to -1; unchecking clears nothing, so bounds come only from typed values.
        view.findViewById<CheckBox>(R.id.text_page_all).setOnCheckedChangeListener { _, isChecked ->
            if(isChecked){
                view.findViewById<EditText>(R.id.filter_page_start).setText("")
                view.findViewById<EditText>(R.id.filter_page_end).setText("")
            }
        }

        view.findViewById<Button>(R.id.button_export_pdf).setOnClickListener(this)

        // Each order button unchecks the other when it becomes checked, which keeps the two
        // choices exclusive; onClick reads only the page-order button and treats anything else as
        // date order.
        view.findViewById<RadioButton>(R.id.button_order_by_page_id).setOnCheckedChangeListener { _, isChecked ->
            if(isChecked){
                view.findViewById<RadioButton>(R.id.button_order_by_date).isChecked=false
            }
        }
        view.findViewById<RadioButton>(R.id.button_order_by_date).setOnCheckedChangeListener { _, isChecked ->
            if(isChecked){
                view.findViewById<RadioButton>(R.id.button_order_by_page_id).isChecked=false
            }
        }
        // Select-all drives the five color boxes, and each color box calls selectTextAllColor so
        // select-all stays in step with them.
        view.findViewById<CheckBox>(R.id.select_all_color).setOnCheckedChangeListener(allColorCheckbox)
        view.findViewById<CheckBox>(R.id.color_green).setOnCheckedChangeListener { _, _ ->
            selectTextAllColor()
        }
        view.findViewById<CheckBox>(R.id.color_blue).setOnCheckedChangeListener { _, _ ->
            selectTextAllColor()
        }
        view.findViewById<CheckBox>(R.id.color_purple).setOnCheckedChangeListener { _, _ ->
            selectTextAllColor()
        }
        view.findViewById<CheckBox>(R.id.color_pink).setOnCheckedChangeListener { _, _ ->
            selectTextAllColor()
        }
        view.findViewById<CheckBox>(R.id.color_orange).setOnCheckedChangeListener { _, _ ->
            selectTextAllColor()
        }
    }
    /**
     * Checking sets all five color boxes and unchecking clears them; the view?. calls make this do
     * nothing once the view is gone. Each box change calls selectTextAllColor, which detaches this
     * listener while it updates select-all, so the cascade does not loop back here.
     */
    private val allColorCheckbox= CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
        if(isChecked){
            view?.findViewById<CheckBox>(R.id.color_green)?.isChecked=true
            view?.findViewById<CheckBox>(R.id.color_blue)?.isChecked=true
            view?.findViewById<CheckBox>(R.id.color_purple)?.isChecked=true
            view?.findViewById<CheckBox>(R.id.color_pink)?.isChecked=true
            view?.findViewById<CheckBox>(R.id.color_orange)?.isChecked=true
        }else{
            view?.findViewById<CheckBox>(R.id.color_green)?.isChecked=false
            view?.findViewById<CheckBox>(R.id.color_blue)?.isChecked=false
            view?.findViewById<CheckBox>(R.id.color_purple)?.isChecked=false
            view?.findViewById<CheckBox>(R.id.color_pink)?.isChecked=false
            view?.findViewById<CheckBox>(R.id.color_orange)?.isChecked=false
        }
    }
    /**
     * The export branch runs, in order, the connectivity check, the page-choice check, the color
     * filter, the page filter, the date-range check, the date filters, the sort, the empty-color
     * check and the empty-result check, then hands off to callDownload. The early exits after the
     * button is disabled re-enable it and hide the progress bar so the user can retry.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.note_start_date -> showStartDatePicker()
            R.id.note_end_date -> showEndDatePicker()
            R.id.button_export_pdf -> {
                // With no network it shows a toast and returns before the button is disabled, so
                // there is nothing to restore.
                if (!Utils.isOnline(context)) {
                    val inflater = context?.resources?.getString(R.string.no_internet_note)
                    Toast.makeText(context, inflater, Toast.LENGTH_SHORT).show()
                    return
                }
                // Refuses the export when "all pages" is off but neither bound field has text,
                // because the user has then made no page choice at all.
                if(!view?.findViewById<CheckBox>(R.id.text_page_all)?.isChecked!! && view?.findViewById<EditText>(R.id.filter_page_start)?.text?.length==0 &&
                    view?.findViewById<EditText>(R.id.filter_page_end)?.text?.length==0){
                    Toast.makeText(requireContext(),resources.getString(R.string.export_select_page), Toast.LENGTH_SHORT).show()
                    view?.findViewById<Button>(R.id.button_export_pdf)?.isEnabled=true
                    view?.findViewById<ProgressBar>(R.id.progress_image)?.visibility=View.GONE
                    return@onClick
                }
                // The button stays disabled and the progress bar visible while the export runs;
                // the failure paths below and onFilterCompleted restore them.
                view?.findViewById<Button>(R.id.button_export_pdf)?.isEnabled=false
                view?.findViewById<ProgressBar>(R.id.progress_image)?.visibility=View.VISIBLE
                try {
                    // Each filter stage below replaces filteredList with a new list.
                    var filteredList=highlightDataList
                    val filteredListTemp= ArrayList<HighlightVO>()
                    // With select-all off, only notes whose color string exactly equals the fixed
                    // code of a checked box are kept. They are collected box by box, so the list
                    // is grouped by color until the sort below reorders it, and a code written in
                    // another case or form matches no box.
                    if (!view?.findViewById<CheckBox>(R.id.select_all_color)?.isChecked!!) {// Color filter

                        if (view?.findViewById<CheckBox>(R.id.color_green)?.isChecked == true) {
                            filteredListTemp.addAll(filteredList.filter { i -> i.color.equals("#82DB4F") })
                        }
                        if (view?.findViewById<CheckBox>(R.id.color_blue)?.isChecked == true) {
                            filteredListTemp.addAll(filteredList.filter { i -> i.color.equals("#20CACA") })
                        }
                        if (view?.findViewById<CheckBox>(R.id.color_purple)?.isChecked == true) {
                            filteredListTemp.addAll(filteredList.filter { i -> i.color.equals("#9B64FF") })
                        }
                        if (view?.findViewById<CheckBox>(R.id.color_pink)?.isChecked == true) {
                            filteredListTemp.addAll(filteredList.filter { i -> i.color.equals("#E94E87") })
                        }
                        if (view?.findViewById<CheckBox>(R.id.color_orange)?.isChecked == true) {
                            filteredListTemp.addAll(filteredList.filter { i -> i.color.equals("#E97C3D") })
                        }
                        // If no color box is checked, the list is empty here; the check further
                        // down reports the missing color choice before the empty-result check is
                        // reached.
                        filteredList=filteredListTemp
                    }

                    if (!view?.findViewById<CheckBox>(R.id.text_page_all)?.isChecked!!){ // Page filter
                        // Once a page filter applies, notes without a page ("-1") are dropped,
                        // and so are pages without a number (such as "i1" or "xii") when a bound
                        // is set.
                        filteredList= ArrayList(filteredList.filter { i-> !i.folioID.equals("-1")})
                        // The two bounds are compared only when both are set, so a start of 20
                        // with an end of 10 is refused with a toast, while a single bound is never
                        // rejected.
                        if(pageStartID!=-1 && pageEndID!=-1){
                            if (pageEndID < pageStartID) {
                                Toast.makeText(requireContext(),resources.getString(R.string.erro_text_page_id), Toast.LENGTH_SHORT).show()
                                view?.findViewById<Button>(R.id.button_export_pdf)?.isEnabled=true
                                view?.findViewById<ProgressBar>(R.id.progress_image)?.visibility=View.GONE
                                return@onClick

                            }
                        }
                        // Both bounds are inclusive: with start 10 and end 20, pages "10", "15"
                        // and "20" are kept and "9" and "21" are dropped.
                        if(pageStartID!=-1){
                            filteredList = ArrayList(filteredList.filter { i -> (i.folioID.toIntOrNull() ?: -1)>=pageStartID
                            })
                        }
                        if(pageEndID!=-1){
                            filteredList = ArrayList(filteredList.filter { i -> (i.folioID.toIntOrNull() ?: Int.MAX_VALUE)<=pageEndID
                            })
                        }
                    }
                    // Date Validation: a start date after the end date is refused; the same day
                    // for both is a one-day range.
                    if(editTextStartDate.text.toString().length>0){
                        if(editTextEndDate.text.toString().length>0){
                            // compareDates returns 1 only when the start day is after the end day.
                            // A parse failure inside it becomes an IllegalArgumentException, which
                            // the catch below turns into the generic error toast.
                            val c=compareDates(editTextStartDate.text.toString(),editTextEndDate.text.toString())
                            if (c == 1 ) {
                                Toast.makeText(requireContext(),resources.getString(R.string.error_date_filter), Toast.LENGTH_SHORT).show()
                                view?.findViewById<Button>(R.id.button_export_pdf)?.isEnabled=true
                                view?.findViewById<ProgressBar>(R.id.progress_image)?.visibility=View.GONE
                                return@onClick
                            }
                        }
                    }

                    // The typed date and each note's dateTime are both reduced to "dd/MM/yyyy", so
                    // the time of day is dropped and notes are compared by calendar day; the start
                    // day itself is included.
                    if(editTextStartDate.text.toString().length>0) {
                            val sdf2 = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
                            val filterDate = sdf2.parse(editTextStartDate.text.toString())
                            filteredList = ArrayList(filteredList.filter { i ->
                                sdf2.parse(Utils.getDateInLocalFormat(i.dateTime, "dd/MM/yyyy"))
                                    .compareTo(filterDate) >= 0
                            })
                    }
                    // A note written late on the end day formats to that same day and compares
                    // equal, so it is kept.
                    if(editTextEndDate.text.toString().length>0) {
                            val sdf2 = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
                            val filterDate = sdf2.parse(editTextEndDate.text.toString())
                            filteredList = ArrayList(filteredList.filter { i ->
                                sdf2.parse(Utils.getDateInLocalFormat(i.dateTime, "dd/MM/yyyy"))
                                    .compareTo(filterDate) <= 0
                            })
                    }

                    //Order by
                    if (view?.findViewById<RadioButton>(R.id.button_order_by_page_id)!!.isChecked) {
                        // EXPORT_ORDER is recorded here and read by onFilterCompleted to choose
                        // between the page-first and date-first layouts.
                        EXPORT_ORDER=EXPORT_ORDER_BY_PAGE_ID
                        val sorter = HighlightSorter()
                        sorter.sortHighlights(filteredList)
                    } else {
                        // Date order is newest first at minute precision: each dateTime is
                        // formatted as "HH:mm yyyy-MM-dd" and parsed back, so notes written in the
                        // same minute compare equal, and the stable sortedByDescending keeps their
                        // earlier relative order.
                        EXPORT_ORDER=EXPORT_ORDER_BY_DATE
                        val sdf = SimpleDateFormat("HH:mm yyyy-MM-dd", Locale.getDefault())
                        filteredList = ArrayList(filteredList.sortedByDescending { i ->
                            sdf.parse(Utils.getDateInLocalFormat(i.dateTime, "HH:mm yyyy-MM-dd"))
                        })
                    }
                    // Refuses the export when neither select-all nor any single color box is
                    // checked; without this check the user would only see the no-data message.
                    if( !view?.findViewById<CheckBox>(R.id.select_all_color)?.isChecked!! &&
                        !view?.findViewById<CheckBox>(R.id.color_green)?.isChecked!! &&
                        !view?.findViewById<CheckBox>(R.id.color_blue)?.isChecked!! &&
                        !view?.findViewById<CheckBox>(R.id.color_purple)?.isChecked!! &&
                        !view?.findViewById<CheckBox>(R.id.color_pink)?.isChecked!! &&
                        !view?.findViewById<CheckBox>(R.id.color_orange)?.isChecked!!
                    ){
                        Toast.makeText(
                            requireContext(),
                            resources.getString(R.string.export_color_selection_msg),
                            Toast.LENGTH_SHORT
                        )
                            .show()
                        view?.findViewById<Button>(R.id.button_export_pdf)?.isEnabled = true
                        view?.findViewById<ProgressBar>(R.id.progress_image)?.visibility =
                            View.GONE
                        return
                    }
                    // An empty result after all filters ends with a toast and no file.
                    if(filteredList.size==0){
                        Toast.makeText(requireContext(),resources.getString(R.string.no_export_data), Toast.LENGTH_SHORT).show()
                        view?.findViewById<Button>(R.id.button_export_pdf)?.isEnabled=true
                        view?.findViewById<ProgressBar>(R.id.progress_image)?.visibility=View.GONE
                        return@onClick
                    }
                        // When onClick returns after this call, the button is still disabled and
                        // the progress bar still visible.
                        callDownload(filteredList)
                }catch (e:Exception){
                    // Exceptions from any filter stage, including date parsing and the !! checkbox
                    // reads, land here and restore the controls.
                    e.printStackTrace()
                    view?.findViewById<Button>(R.id.button_export_pdf)?.isEnabled=true
                    view?.findViewById<ProgressBar>(R.id.progress_image)?.visibility=View.GONE
                    Toast.makeText(requireContext(),"Error occurred while exporting data",Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Opens a picker preset to today's date. The chosen day is written as dd/MM/yyyy, the pattern
     * that compareDates and the date filter in onClick parse.
     */
    private fun showStartDatePicker() {
        val cal = Calendar.getInstance()
        val cYear = cal[Calendar.YEAR]
        val cMonth = cal[Calendar.MONTH]
        val cDay = cal[Calendar.DATE]

        val datePickerDialog = DatePickerDialog(
            editTextStartDate.context,
            { _, year, month: Int, dayOfMonth: Int ->
                val day = if (dayOfMonth.toString().length == 1) {
                    "0$dayOfMonth"
                } else {
                    "" + dayOfMonth
                }
                // DatePickerDialog months start at zero, so one is added and single digits are
                // padded: day 5 of the third month becomes "05/03/" followed by the year.
                var month = (month + 1).toString()
                month = if (month.length == 1) {
                    "0$month"
                } else {
                    month
                }
                editTextStartDate.setText("$day/$month/$year")
                if(editTextStartDate.toString().isEmpty()){
                    editTextStartDate.background=resources.getDrawable(R.drawable.my_data_filter_edit_text_bg)
                }else{
                    editTextStartDate.background=resources.getDrawable(R.drawable.my_data_filter_edit_text_selected)
                }
            },
            cYear,
            cMonth,
            cDay
        )

        // Cancelling the picker clears the field, which removes the start bound.
        datePickerDialog.setOnCancelListener {
            editTextStartDate.setText("")
            editTextStartDate.background=resources.getDrawable(R.drawable.my_data_filter_edit_text_bg)

        }

        datePickerDialog.show()

    }


    /**
     * Same as showStartDatePicker, but fills the end field that sets the upper date bound.
     */
    private fun showEndDatePicker() {
        val cal = Calendar.getInstance()
        val cYear = cal[Calendar.YEAR]
        val cMonth = cal[Calendar.MONTH]
        val cDay = cal[Calendar.DATE]

        val datePickerDialog = DatePickerDialog(
            editTextEndDate.context,
            { _, year, month: Int, dayOfMonth: Int ->
                val day = if (dayOfMonth.toString().length == 1) {
                    "0$dayOfMonth"
                } else {
                    "" + dayOfMonth
                }
                // Zero-based month plus one, padded to two digits to match dd/MM/yyyy.
                var month = (month + 1).toString()
                month = if (month.length == 1) {
                    "0$month"
                } else {
                    month
                }
                editTextEndDate.setText("$day/$month/$year")
                if(editTextEndDate.toString().isEmpty()){
                    editTextEndDate.background=resources.getDrawable(R.drawable.my_data_filter_edit_text_bg)
                }else{
                    editTextEndDate.background=resources.getDrawable(R.drawable.my_data_filter_edit_text_selected)
                }
            },
            cYear,
            cMonth,
            cDay
        )
        // Cancelling the picker clears the end bound.
        datePickerDialog.setOnCancelListener {
            editTextEndDate.setText("")
            editTextEndDate.background=resources.getDrawable(R.drawable.my_data_filter_edit_text_bg)
        }

        datePickerDialog.show()
    }

    /**
     * Loads the icon font from the app's assets through the Typefaces helper.
     */
    private fun setFontTypeface() {
        _fontTypeFace = Typefaces[context, "kitabooread.ttf"]
    }

    /**
     * Sets select-all to the AND of the five color boxes. The listener is detached during the
     * update so that setting select-all does not run allColorCheckbox; otherwise unchecking a
     * single color would uncheck all five.
     */
    private fun selectTextAllColor() {
        view?.findViewById<CheckBox>(R.id.select_all_color)?.setOnCheckedChangeListener(null)
        view?.findViewById<CheckBox>(R.id.select_all_color)?.isChecked =
            view?.findViewById<CheckBox>(R.id.color_green)?.isChecked!! &&
                    view?.findViewById<CheckBox>(R.id.color_blue)?.isChecked!! &&
                    view?.findViewById<CheckBox>(R.id.color_purple)?.isChecked!! &&
                    view?.findViewById<CheckBox>(R.id.color_pink)?.isChecked!! &&
                    view?.findViewById<CheckBox>(R.id.color_orange)?.isChecked!!
        // The listener is put back so that taps on select-all drive the color boxes again.
        view?.findViewById<CheckBox>(R.id.select_all_color)?.setOnCheckedChangeListener(allColorCheckbox)
    }
    fun setCallback(listener: MyDataFilterEventCallback){
        _listener=listener
    }

    /**
     * Returns true when the text parses as a JSON object or a JSON array, and false for plain note
     * text, which fails both; the PDF builder uses it to choose between structured and plain note
     * rendering.
     */
    private fun isJson(input: String): Boolean {
        return try {
            // Attempt to parse the input as a JSON object
            JSONObject(input)
            true
        } catch (e: Exception) {
            // If parsing fails, attempt to parse as a JSON array
            try {
                JSONArray(input)
                true
            } catch (e: Exception) {
                // If both attempts fail, the input is not valid JSON
                false
            }
        }
    }
    /**
     * Starts a coroutine on the main dispatcher and passes the filtered list and this dialog to
     * callDownloadTask.
     */
    private fun callDownload(filteredHighlights: ArrayList<HighlightVO>) {
        CoroutineScope(Dispatchers.Main).launch {
            callDownloadTask(filteredHighlights,this@ExportMyDataFilterDialog)
        }

    }

    /**
     * Only JSON notes are scanned. Each "image" item's url and the current book ID fill %2$s and
     * %1$s of the template, the proxy URL that initKitaboo set and its acid fill %3$s and %4$s, and
     * the downloads run on the IO dispatcher.
     */
    suspend fun downloadImages(noteData:String) {
            if (isJson(noteData)) {
                val jsonObject = JSONObject(noteData)
                val contentArray = jsonObject.getJSONArray("content")
                val urls: MutableList<String> = ArrayList()
                // Walks the "content" array; only items whose type is "image" produce a URL, and
                // all other items are skipped.
                for (i in 0 until contentArray.length()) {
                    val item = contentArray.getJSONObject(i)
                    if (item.getString("type") == "image") {
                        val url = item.getString("url")
                        // The specifiers are positional, so the order of the format arguments does
                        // not have to follow their order in the URL.
                        val sbImageurl =
                            "%3\$s/reading/acid/%4\$s/sid/4/kitabooId/%1\$s/fetchnoteimage?img=%2\$s"
                        val tempUrl = String.format(
                            sbImageurl,
                            KitabooSDKModel.getInstance().getBookID(),
                            url,
                            pt.pelbelix.ebooks.reader.GpeServicesClient.getGpeProxyBaseUrl(), pt.pelbelix.ebooks.reader.GpeServicesClient.getGpeAcid()
                        )
                        urls.add(tempUrl)
                    }
                }
                withContext(Dispatchers.IO) {
                    downloadImagesTask(urls,this@ExportMyDataFilterDialog)
                }
            }
    }
    /**
     * Reads the "include page number" checkbox at call time and builds the PDF with it;
     * requireView throws if the dialog's view no longer exists.
     */
    fun onAllDownloadsComplete(filteredHighlights: ArrayList<HighlightVO>) {
        onFilterCompleted(requireView().findViewById<CheckBox>(R.id.include_page_no).isChecked,filteredHighlights)
    }

    /**
     * Builds the PDF and then opens it. A failure during the build is stored in err rather than
     * handled inside the catch, so restoring the controls and starting the viewer happen together
     * in one place after it.
     */
    private fun onFilterCompleted(isPageNoNeeded:Boolean,filteredList: ArrayList<HighlightVO>) {
        var err:Exception?=null
        var output: File?=null
            try {
                // Uses the app's own external Documents directory; when that is unavailable the
                // path is null and the method returns without a file.
                val dir = requireContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)?.absolutePath
                val directory = dir?.let { File(it) }
                if(directory!=null) {
                    if (!directory.exists()) {
                        directory.mkdirs()
                    }
                    // The random UUID gives each export a new file name, so earlier exports are
                    // not overwritten.
                    val fileName = "NotesList" + UUID.randomUUID() + ".pdf"
                    output = File(directory, fileName)
                    // Stacks PdfWriter, PdfDocument and the layout Document; document.close()
                    // further down also closes the other two and finishes the file.
                    val writer = PdfWriter(output)

                    // Initialize PDF document
                    val pdf = PdfDocument(writer)
                    val document = Document(pdf)
                    // RGB_565 uses two bytes per pixel instead of four and drops alpha for the
                    // header and footer bitmaps.
                    val options = BitmapFactory.Options().apply {
                        inPreferredConfig = Bitmap.Config.RGB_565
                    }

                    val bitmapImageLeft =
                        BitmapFactory.decodeResource(
                            requireContext().resources,
                            R.drawable.logo_ev,
                            options
                        )

                    val bitmapImageRight =
                        BitmapFactory.decodeResource(
                            requireContext().resources,
                            R.drawable.copy_right,
                            options
                        )

                    val assetManager =
                        context?.assets // Access assets directory

// Load font file from assets
                    val regularFontFile: InputStream? = assetManager
                        ?.open("font/source_sans3_regular.ttf")
                    // Each font file is read once into bytes and reused for every PdfFont created
                    // below; a missing asset makes open throw, and the catch records the error.
                    val regularFontData: ByteArray? =
                        regularFontFile?.readBytes()

                    regularFontFile?.close()

// Load font file from assets
                    val semiBoldFontFile: InputStream? = assetManager
                        ?.open(
                            "font/source_sans3_semi_bold.ttf"
                        )
                    val semiBoldFontData = semiBoldFontFile?.readBytes()

                    semiBoldFontFile?.close()

// Load font file from assets
                    val boldFontFile: InputStream? = assetManager
                        ?.open(
                            "font/source_sans3_bold.ttf"
                        )
                    val boldFontData = boldFontFile?.readBytes()

                    boldFontFile?.close()

// Create instance of HeaderFooterPageEvent
                    val eventHandler = HeaderFooterPageEvent(
                        bitmapImageLeft,
                        bitmapImageRight,
                        regularFontData,
                    )

// Add the event handler to PdfDocument
                    pdf.addEventHandler(PdfDocumentEvent.END_PAGE, eventHandler)
                    // The top margin starts at 50 + 140 = 190 and is lowered to 50 + 70 = 120 once
                    // the second note is reached; right, bottom and left stay 50, 30 and 50.
                    // HeaderFooterPageEvent is registered just above for END_PAGE, so it runs as
                    // each page is finished.
                    document.setMargins(50F + 140.0F, 50F, 30F, 50F)
                    // Sorting on a boolean puts false first and is stable, so [page 5, no page,
                    // page 2] becomes [page 5, page 2, no page]: notes without a page move to the
                    // end, and the order chosen in onClick is kept among the others.
                    val sortedList = filteredList.sortedBy { it.folioID.equals("-1", ignoreCase = true) }
                    sortedList.forEachIndexed { index, itrNoter ->
                        if(index>0) {
                            document.setMargins(50F + 70.0F, 50F, 30F, 50F)
                        }

                        val chapterNamePara: Paragraph
                        val notePara: Paragraph
                        val pageNoPara: Paragraph
                        // True for notes with no page, where folioID is "-1" in any letter case.
                        val showChapterPara: Boolean=itrNoter.folioID.equals("-1", ignoreCase = true)
                        var noteParagraphFont: PdfFont
                        var per: PdfFont
                        if (!showChapterPara) { // chapter name only for notes that have a page
                            // "Identity-H" with embedding enabled writes Unicode text using the
                            // font embedded in the file, which covers characters such as the "á"
                            // in "Página".
                            noteParagraphFont =
                                    PdfFontFactory.createFont(
                                        regularFontData,
                                        "Identity-H",
                                        true,
                                    )
                            chapterNamePara =
                                    Paragraph(itrNoter.chapterName)
                                        .setFont(noteParagraphFont)
                                        .setFontSize(15.0f)
                                        .setFontColor(hexToRgb("#000000"))
                                        .setKeepWithNext(true)
                            chapterNamePara.setTextAlignment(TextAlignment.LEFT)
                            document.add(chapterNamePara)

                        }
                        // The page-order layout puts a grey page badge first and then a "time |
                        // date" line; the date-order layout below reverses the two.
                        if (EXPORT_ORDER == EXPORT_ORDER_BY_PAGE_ID) {
                            noteParagraphFont =
                                    PdfFontFactory.createFont(
                                        boldFontData,
                                        "Identity-H",
                                        true
                                    )
                            // Stays empty for notes without a page, and the add below skips empty
                            // text, so those notes get no badge even when page numbers are
                            // requested.
                            var pageNo = ""
                            if (!itrNoter.folioID.equals("-1", ignoreCase = true)) {
                                pageNo = "Página " + itrNoter.folioID
                            }
                            pageNoPara =
                                    Paragraph(pageNo)
                                        .setWidth(60.0f)
                                        .setMarginTop(-7f)
                                        .setFont(noteParagraphFont)
                                        .setFontSize(12.0f)
                                        .setFontColor(hexToRgb("#000000"))
                                        .setBackgroundColor(hexToRgb("#EBEBEB"))
                                        .setKeepWithNext(true)

                            if (isPageNoNeeded && pageNo.isNotEmpty()) {
                                document.add(pageNoPara)
                            }

                            // StringTokenizer splits on whitespace and treats the double space as
                            // one separator, so the first token is the "HH:mm" time and the second
                            // is the dd.MM.yyyy date; if there are fewer than two tokens,
                            // nextToken throws and the whole export fails.
                            val time_text =
                                Utils.getDateInLocalFormat(itrNoter.dateTime, "HH:mm  dd.MM.yyyy")
                            val st = StringTokenizer(time_text)
                            val time = st.nextToken()
                            val date = st.nextToken()
                            per =
                                    PdfFontFactory.createFont(
                                        regularFontData,
                                        "Identity-H",
                                        true
                                    )
                            notePara =
                                    Paragraph("$time | $date")
                                        .setFont(per)
                                        .setFontSize(12.0f)
                                        .setFontColor(hexToRgb("#000000"))
                            notePara.setTextAlignment(TextAlignment.LEFT)
                            notePara.setMarginTop(-2f)
                            notePara.setMarginLeft(10.0f).setKeepWithNext(true)
                            document.add(notePara)
                        } else {
                            // The date-order layout shows a bold grey 100-wide badge holding "time
                            // | date", followed by the page line in regular weight.
                            noteParagraphFont =
                                    PdfFontFactory.createFont(
                                        boldFontData,
                                        "Identity-H",
                                        true
                                    )
                            val time_text =
                                Utils.getDateInLocalFormat(itrNoter.dateTime, "HH:mm  dd.MM.yyyy")
                            val st = StringTokenizer(time_text)
                            // The same two tokens, time then date, joined with " | ".
                            val dateTime = st.nextToken() + " | " + st.nextToken()
                            notePara =
                                    Paragraph(dateTime)
                                        .setWidth(100F)
                                        .setMarginTop(-7f)
                                        .setFont(noteParagraphFont)
                                        .setFontSize(12.0f)
                                        .setFontColor(hexToRgb("#000000"))
                                        .setBackgroundColor(hexToRgb("#EBEBEB"))
                                        .setKeepWithNext(true)

                            document.add(notePara)
                            per =
                                    PdfFontFactory.createFont(
                                        regularFontData,
                                        "Identity-H",
                                        true
                                    )
                            var pageNo = ""
                            if (!itrNoter.folioID.equals("-1", ignoreCase = true)) {
                                pageNo = "Página " + itrNoter.folioID
                            }
                            pageNoPara =
                                    Paragraph(pageNo)
                                        .setFont(per)
                                        .setFontSize(12.0f)
                                        .setFontColor(hexToRgb("#000000"))
                            pageNoPara.setTextAlignment(TextAlignment.LEFT)
                            pageNoPara.setMarginTop(-2f)
                            pageNoPara.setMarginLeft(10.0f).setKeepWithNext(true)
                            // The page line is added only when requested and only for notes that
                            // have a page.
                            if (isPageNoNeeded && pageNo.isNotEmpty()) {
                                document.add(pageNoPara)
                            }
                        }
                        // The highlighted passage is printed in semi-bold, and only when it is
                        // non-empty.
                        if (itrNoter.highlightedText != null && itrNoter.highlightedText.length > 0) {
                            per =
                                    PdfFontFactory.createFont(
                                        semiBoldFontData,
                                        "Identity-H",
                                        true
                                    )
                            document.add(
                                Paragraph(itrNoter.highlightedText)
                                    .setFont(per)
                                    .setFontSize(10.0f)
                                    .setFontColor(hexToRgb("#000000"))
                                    .setTextAlignment(TextAlignment.LEFT)
                                    .setMarginLeft(10.0f)
                                    .setMarginTop(-3f).setKeepWithNext(true)
                            )
                        }
                        // noteDatanew is built for every note but added only for non-JSON content;
                        // JSON notes are written item by item instead.
                        noteParagraphFont =
                                PdfFontFactory.createFont(
                                    regularFontData,
                                    "Identity-H",
                                    true
                                )
                        val noteDatanew = Paragraph(itrNoter.noteData)
                            .setFont(noteParagraphFont)
                            .setFontSize(10.0f)
                            .setFontColor(hexToRgb("#000000"))
                        noteDatanew.setMarginLeft(10.0f)
                        noteDatanew.setMarginTop(-2f)
                        noteDatanew.setTextAlignment(TextAlignment.LEFT)
                        val content = itrNoter.noteData
                        // JSON notes go through addImageTextSpan, which writes their text and
                        // image items in array order.
                        if (isJson(content)) {
                            addImageTextSpan(document, content, noteParagraphFont)
                        } else {
                            document.add(noteDatanew)
                        }
                        // Each note ends with a separator: the drawable is rasterized, encoded as
                        // PNG and placed as an image 10 high. With iText's default A4 page width
                        // of 595, the image is 595 - 100 = 495 wide.
                        val drawable = resources
                            .getDrawable(R.drawable.horizontal_line_svgrepo_com)
                        val bitmap = drawableToBitmap(drawable)
                        if (bitmap != null) {
                            val stream = ByteArrayOutputStream()
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                            val byteArray = stream.toByteArray()
                            val img =
                                Image(ImageDataFactory.create(byteArray))
                            val pageSize =
                                pdf.defaultPageSize
                            img.setWidth(
                                pageSize.width - 100
                            )
                            img.setHeight(10f)
                            img.setMarginRight(30f)
                            img.setPaddingLeft(30f)
                            document.add(img)
                        }
                    }
                    // Closing writes the finished file; the viewer is started only after this
                    // succeeds.
                    document.close()
                }else{
                    // No storage directory: the method returns without building a file or starting
                    // a viewer.
                    return
                }
            } catch (e: Exception) {
                err=e
            }
        // Errors are logged and the controls restored; no viewer is opened for a failed export.
        if(err!=null){
            err.printStackTrace()
            view?.findViewById<Button>(R.id.button_export_pdf)?.isEnabled=true
            view?.findViewById<ProgressBar>(R.id.progress_image)?.visibility=View.GONE
            return
        }
        try {
            view?.findViewById<Button>(R.id.button_export_pdf)?.isEnabled=true
            view?.findViewById<ProgressBar>(R.id.progress_image)?.visibility=View.GONE
            val intent = Intent(Intent.ACTION_VIEW)
            // Gives the receiving viewer read access to the content URI.
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            // FileProvider turns the file into a content URI under this authority; the authority
            // must match a FileProvider declared by the app whose paths include the Documents
            // directory used above.
            val url = FileProvider.getUriForFile(
                requireContext(),
                "com.rentalio.reader.kitaboosdkrenderer.provider",
                output!!
            )
            intent.setDataAndType(url, "application/pdf")
            // With no app able to show a PDF, startActivity throws ActivityNotFoundException and a
            // long toast is shown instead.
            requireContext().startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(
                requireContext(),
                "No activity found to open this attachment.", Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Renders a JSON note's "content" array: "text" items become paragraphs and "image" items
     * become pictures loaded from local storage, while other types are ignored. An exception stops
     * at the failing item and keeps what was already added, and the PDF continues with the next
     * note.
     */
    private fun addImageTextSpan(document: Document,content: String,noteParagraphFont:PdfFont) {
        try {
            val jsonObject = JSONObject(content)
            val contentArray = jsonObject.getJSONArray("content")
            for (i in 0 until contentArray.length()) {
                val json_obj = contentArray.getJSONObject(i)
                val type = json_obj.getString("type")
                when (type) {
                    "text" -> {
                        val text = json_obj.getString("value")
                        val noteDatanew = Paragraph(text)
                            .setFont(noteParagraphFont)
                            .setFontSize(10.0f).setMarginLeft(10.0f)
                            .setMarginTop(-2f)
                            .setFontColor(hexToRgb("#000000"))
                        noteDatanew.setTextAlignment(TextAlignment.LEFT)
                        document.add(noteDatanew)
                    }
                    "image" -> {
                        // Concatenating with an empty string turns the directory into its path
                        // text; this is the base folder where the image files are looked up.
                        val imgDirectory =
                            "" + requireContext().getExternalFilesDir(null)
                        val image_url = json_obj.getString("url")
                        // The placeholder is used when the expected file does not exist, so a
                        // missing image still appears as a picture.
                        var b: Bitmap =
                            Utils.vectorDrawableToBitmap(ContextCompat.getDrawable(requireContext(), com.rentalio.epubreader.R.drawable.img_noconection))
                        // The expected file name is the item's "url" value with ".jpg" added,
                        // inside the app's external files directory.
                        val myImageFile = File("$imgDirectory/$image_url.jpg")
                        if (myImageFile.exists()) {
                            b = BitmapFactory.decodeFile("$imgDirectory/$image_url.jpg")
                        }
                        // The bitmap is re-encoded as PNG bytes for ImageDataFactory; the quality
                        // value has no effect for PNG.
                        val stream = ByteArrayOutputStream()
                        b.compress(Bitmap.CompressFormat.PNG, 100, stream)
                        val byteArray = stream.toByteArray()
                        val img =
                            Image(ImageDataFactory.create(byteArray))
                        val displayMetrics =
                            requireContext().resources.displayMetrics
                        val xdpi = displayMetrics.xdpi
                        val ydpi = displayMetrics.ydpi
                        // Pixels divided by the screen dpi give inches, which are then multiplied
                        // by 96: a 300-pixel-wide image at xdpi 400 gives 0.75 × 96 = 72 units
                        // wide.
                        val width = b.width.toFloat() / xdpi
                        val height = b.height.toFloat() / ydpi
                        img.setWidth(
                            width * 96
                        )
                        img.setHeight(
                            height * 96
                        )
                        img.setMarginLeft(10.0f)
                        img.setMarginBottom(10.0f)
                        document.add(img)
                    }
                }
            }
        }catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Parses "#RRGGBB" by removing '#' and reading three two-digit base-16 pairs, so "#1A2B3C"
     * gives 26, 43, 60. Fewer than six digits throws, and characters after the sixth digit are
     * ignored.
     */
    fun hexToRgb(hex:String):DeviceRgb {
        val hexColor = hex.replace("#","")
        val r = hexColor.substring(0,2).toInt(16)
        val g = hexColor.substring(2,4).toInt(16)
        val b = hexColor.substring(4,6).toInt(16)
        return DeviceRgb(r,g,b)
    }

    /**
     * A BitmapDrawable hands back its own bitmap; any other drawable is drawn at its intrinsic
     * size onto a new ARGB_8888 canvas.
     */
    fun drawableToBitmap(drawable:Drawable): Bitmap? {
        if (drawable is BitmapDrawable) {
            return drawable.bitmap
        } else {
            val bitmap = Bitmap.createBitmap(
                drawable.intrinsicWidth,
                drawable.intrinsicHeight, Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
            return bitmap
        }
    }
    /**
     * On phones the dialog window is stretched to fill the screen and its background made
     * transparent, so only the layout's own background shows; on other devices the dialog keeps
     * its default size.
     */
    override fun onStart() {
        super.onStart()
        if (com.rentalio.commons.utils.Utils.IsDeviceTypeMobile(context) && dialog != null && dialog?.getWindow() != null) {
            dialog?.getWindow()!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            dialog?.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }
    /**
     * Parses both strings as dd/MM/yyyy. LocalDate.compareTo can return more than 1, for example 2
     * for dates two years apart, so the result is clamped to -1..1 and callers can test for
     * exactly 1. Parse errors are rethrown as IllegalArgumentException with the cause attached.
     */
    private fun compareDates(date1: String, date2: String): Int {
        return try {
            val formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy")
            val localDate1 = LocalDate.parse(date1, formatter)
            val localDate2 = LocalDate.parse(date2, formatter)
            localDate1.compareTo(localDate2).coerceIn(-1, 1)
        } catch (e: Exception) {
            throw IllegalArgumentException("Error parsing dates: " + e.message, e)
        }
    }
    /**
     * Scales the bitmap to fit within the given box while keeping its aspect ratio: 400×200 into
     * 100×100 gives ratios 0.25 and 0.5, uses 0.25 and returns 100×50. A box larger than the
     * bitmap makes the factor exceed 1 and enlarges it.
     */
    private fun scaleBitmap(bitmap: Bitmap, maxWidth: Int, maxHeight: Int): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        val widthRatio = maxWidth.toFloat() / width
        val heightRatio = maxHeight.toFloat() / height
        val scaleFactor = Math.min(widthRatio, heightRatio)
        val newWidth = (width * scaleFactor).roundToInt()
        val newHeight = (height * scaleFactor).roundToInt()
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true)
    }}
