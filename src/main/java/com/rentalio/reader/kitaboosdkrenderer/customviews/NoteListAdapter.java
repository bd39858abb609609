/*
 * Adapter for a list of HighlightVO notes, where each row shows the chapter name, a page and time
 * line, and the note text. It keeps the list it is given, so count and items follow that list, and
 * every item id is 0.
 */
package com.rentalio.reader.kitaboosdkrenderer.customviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentalio.customui.datamodel.HighlightVO;
import com.rentalio.customui.iconify.Utils;
import com.rentalio.reader.kitaboosdkrenderer.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class NoteListAdapter extends BaseAdapter {

    // Declare Variables
    private Context mContext;



    private ArrayList<HighlightVO> notesList;



    public NoteListAdapter(Context context, ArrayList<HighlightVO> notesList) {
        mContext = context;
        this.notesList = notesList;


    }

    @Override
    public int getCount() {
        return notesList.size();
    }

    @Override
    public Object getItem(int position) {
        return notesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated on each call; the recycled view passed in is overwritten.
        view = inflater.inflate(R.layout.notes_list_pdf_item, null);

        TextView chapter_title = (TextView) view.findViewById(R.id.chapter_title);
        TextView time_date = (TextView) view.findViewById(R.id.time_date);
        TextView data = (TextView) view.findViewById(R.id.data);

        HighlightVO highlight = notesList.get(position);
        chapter_title.setText(highlight.getChapterName());
        // With this pattern the first token is the HH:mm part and the second the dd.MM.yyyy part,
        // so the variable date holds the time; fewer than two tokens makes nextToken throw
        // NoSuchElementException.
        String dateTime= Utils.getDateInLocalFormat(highlight.getDateTime(),"HH:mm  dd.MM.yyyy");
        StringTokenizer st=new StringTokenizer(dateTime);
        String date=st.nextToken();
        String time=st.nextToken();
        // A folio of "-1" drops the page prefix; folio "12" gives "Página 12 (" then both tokens
        // joined by " | " and a closing bracket.
        if (!highlight.getFolioID().equalsIgnoreCase("-1"))
            time_date.setText("Página "+highlight.getFolioID()+" ("+date + " | " + time+")");
        else
            time_date.setText(date + " | " + time);
        data.setText(highlight.getNoteData());


        return view;
    }
  
    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the default time zone and formats "dd.MM.yyyy HH:mm" in UTC,
     * so the result shifts by the device's offset; input that cannot be parsed returns an empty
     * string.
     */
    public String changeDateFormatFromAnother(String dateString){

        DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        DateFormat targetFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        String formattedDate="";
        try {
            targetFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            formattedDate = targetFormat.format(inputFormat.parse(dateString));
        } catch (ParseException e) {
            e.printStackTrace();
        }


        return formattedDate;

    }

}
