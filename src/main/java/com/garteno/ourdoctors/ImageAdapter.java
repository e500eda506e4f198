/*
 * Supplies the five rows of a clinic timetable to an AdapterView: a day header, three session rows
 * and a hospital legend. getView asks buildRow for a new horizontal LinearLayout each time.
 * buildRow fills it with cells from buildTextView and buildImageView, sized by weight so each row
 * spans the parent's width. Session cells read their codes from the availTimes JSON object. A code
 * from 1 to 3 shows the same icon as that number in the legend row, which ties each time slot to a
 * hospital.
 */
package com.garteno.ourdoctors;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageAdapter extends BaseAdapter {
    Context mContext;
    /**
     * Read once, when the adapter is built; if Data later assigns a new object to availTimes, this
     * adapter keeps the old one. Its keys are day-session pairs such as Mon_AM or Sat_EVE, and
     * each holds a numeric string.
     */
    JSONObject availTimes = Data.getInstance().availTimes;
    

    public ImageAdapter(Context c) {
    	mContext = c;
    }

    /**
     * Fixed at five, one per branch of buildRow (rows 0 to 4); a higher count without a new branch
     * would add empty rows.
     */
    public int getCount() {
        return 5;
    }

    /**
     * No item objects back the rows; each row is built directly from its position.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    // build the view for each row of the timetable
    public View getView(int position, View convertView, ViewGroup parent)
    {
    	// convertView is ignored, so every call builds a new row and nothing is recycled.
    	View target = null;
        try {
			target = buildRow(position);
		} catch (JSONException e) {
			e.printStackTrace();
			// A key is missing from availTimes: the row is left empty.
			target = new LinearLayout(mContext);
		}
        return target;
    }

    // creates a horizontal LinearLayout holding the cells of the given row.
    // the LinearLayout is created dynamically, same as its cells.
	public View buildRow(int row) throws JSONException
    {
        // Cells get width 0 and a weight, so the row's width is split in proportion to the
        // weights. In rows 0 to 3 the label takes 0.250 and the six day cells take 0.125 each,
        // summing to 1.0.
        LinearLayout linearRow = new LinearLayout(mContext);
        linearRow.setOrientation(LinearLayout.HORIZONTAL);


		//Create header row (0)
		if(row == 0){
			View pos0 = buildTextView("Clinic Hours", Color.WHITE, Color.BLACK, 11, (float) 0.250);
			linearRow.addView(pos0);
			//Bundled header of days Mon - Sat
			View pos1 = buildTextView("Mon", Color.DKGRAY, Color.WHITE, 12, (float) 0.125);
			linearRow.addView(pos1);
			View pos2 = buildTextView("Tue", Color.DKGRAY, Color.WHITE, 12, (float) 0.125);
			linearRow.addView(pos2);
			View pos3 = buildTextView("Wed", Color.DKGRAY, Color.WHITE, 12, (float) 0.125);
			linearRow.addView(pos3);
			View pos4 = buildTextView("Thu", Color.DKGRAY, Color.WHITE, 12, (float) 0.125);
			linearRow.addView(pos4);
			View pos5 = buildTextView("Fri", Color.DKGRAY, Color.WHITE, 12, (float) 0.125);
			linearRow.addView(pos5);
			View pos6 = buildTextView("Sat", Color.DKGRAY, Color.WHITE, 12, (float) 0.125);
			linearRow.addView(pos6);
			
    			
		}
		//Create morning timetable row (1)
		else if(row == 1){
			View pos0 = buildTextView("9:00am - 1:00pm", Color.DKGRAY, Color.WHITE, 9, (float)0.250);
			linearRow.addView(pos0);

    			// getString throws JSONException for a missing key, and getView turns that into an
    			// empty row. The value must also be an integer string for buildImageView.
    			View pos1 = buildImageView(availTimes.getString("Mon_AM"));
			linearRow.addView(pos1);
    			View pos2 = buildImageView(availTimes.getString("Tue_AM"));
			linearRow.addView(pos2);
    			View pos3 = buildImageView(availTimes.getString("Wed_AM"));
			linearRow.addView(pos3);
    			View pos4 = buildImageView(availTimes.getString("Thu_AM"));
			linearRow.addView(pos4);
    			View pos5 = buildImageView(availTimes.getString("Fri_AM"));
			linearRow.addView(pos5);
    			View pos6 = buildImageView(availTimes.getString("Sat_AM"));
			linearRow.addView(pos6);
		}
		//Create afternoon timetable row (2)
		else if(row == 2){
			View pos0 = buildTextView("2:00pm - 6:00pm", Color.DKGRAY, Color.WHITE, 9, (float)0.250);
			linearRow.addView(pos0);

    			View pos1 = buildImageView(availTimes.getString("Mon_PM"));
			linearRow.addView(pos1);
    			View pos2 = buildImageView(availTimes.getString("Tue_PM"));
			linearRow.addView(pos2);
    			View pos3 = buildImageView(availTimes.getString("Wed_PM"));
			linearRow.addView(pos3);
    			View pos4 = buildImageView(availTimes.getString("Thu_PM"));
			linearRow.addView(pos4);
    			View pos5 = buildImageView(availTimes.getString("Fri_PM"));
			linearRow.addView(pos5);
    			View pos6 = buildImageView(availTimes.getString("Sat_PM"));
			linearRow.addView(pos6);
		}
		//Create evening timetable row (3)
		else if(row == 3){
			View pos0 = buildTextView("6:30pm - 9:30pm", Color.DKGRAY, Color.WHITE, 9, (float)0.250);
			linearRow.addView(pos0);

    			View pos1 = buildImageView(availTimes.getString("Mon_EVE"));
			linearRow.addView(pos1);
    			View pos2 = buildImageView(availTimes.getString("Tue_EVE"));
			linearRow.addView(pos2);
    			View pos3 = buildImageView(availTimes.getString("Wed_EVE"));
			linearRow.addView(pos3);
    			View pos4 = buildImageView(availTimes.getString("Thu_EVE"));
			linearRow.addView(pos4);
    			View pos5 = buildImageView(availTimes.getString("Fri_EVE"));
			linearRow.addView(pos5);
    			View pos6 = buildImageView(availTimes.getString("Sat_EVE"));
			linearRow.addView(pos6);
		}
		//Create Hospital legend row (4)
		else if(row == 4){
	    		//add icon
	    		View pos0 = buildImageView("1");
			linearRow.addView(pos0);
			//add hospital name
			View pos1 = buildTextView("Subang Jaya", Color.alpha(0), Color.BLACK, 9, (float)0.215);
			// Color.alpha(0) evaluates to 0, which as a colour is fully transparent, so legend
			// names get no background. Weights are relative: three icons at 0.125 plus 0.215,
			// 0.265 and 0.150 total 1.005 and just share the width in those proportions.
			linearRow.addView(pos1);
			//add icon
	    		View pos2 = buildImageView("2");
			linearRow.addView(pos2);
			//add hospital name
			View pos3 = buildTextView("Ara Damansara", Color.alpha(0), Color.BLACK, 9, (float)0.265);
			linearRow.addView(pos3);
			//add icon
	    		View pos4 = buildImageView("3");
			linearRow.addView(pos4);
			//add hospital name
			View pos5 = buildTextView("Park City", Color.alpha(0), Color.BLACK, 9,(float)0.150);
			linearRow.addView(pos5);
		}

		// A row outside 0 to 4 matches no branch and is returned empty.
		return linearRow;
   }

	//Method for creating imageViews
	public ImageView buildImageView(String value){


		// Each icon cell is 20dp high with weight 0.125, the same as a day heading, so the icons
		// line up under Mon to Sat.
		ImageView view = new ImageView( mContext );
		view.setPadding(2, 2, 2, 2);
        view.setLayoutParams( new TableRow.LayoutParams( 
            0,
            convDpToPx(mContext, 20),
            (float) 0.125
        ) );
				
		// value must be a decimal integer string. Codes 1, 2 and 3 pick the red, green and blue
		// icons used for the three legend entries, while 0 and any other number show the clear
		// image.
		switch (Integer.parseInt(value))
			{
				case 0: 
				view.setImageResource(R.drawable.clear);
				break;

				case 1: view.setImageResource(R.drawable.red);
				break;

				case 2: view.setImageResource(R.drawable.green);
				break;

				case 3: view.setImageResource(R.drawable.blue);
				break;
	
				default:System.out.println("hospitalNumber defaulted");
				view.setImageResource(R.drawable.clear);
				break;
	
			}

			return view;
		
	}

	
	//Method for creating TextViews
	public TextView buildTextView(String myString, int background, int textColour, int textSize, float cellWidth){
		// AutoResizeTextView is used as a plain TextView here. The caller supplies the background,
		// text colour and size, and setTextSize reads the size in sp.
		AutoResizeTextView view = new AutoResizeTextView( mContext );
		view.setText(myString);
		view.setPadding(2, 2, 2, 2);
		view.setBackgroundColor(background);
		view.setTextColor(textColour);
		view.setTextSize(textSize);

		view.setGravity(Gravity.CENTER);
        // Every text cell is 20dp high, like the image cells; cellWidth is the weight that shares
        // the row's width.
        view.setLayoutParams( new TableRow.LayoutParams( 
            0,
            convDpToPx(mContext, 20),
            cellWidth
        ) );


		return view;	
	}


   public static int convDpToPx(Context context, float dp) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // applyDimension scales dp by the screen density, and the cast truncates. At density 1.5,
        // 20dp gives 30px; at 0.75 it gives 15px.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
        return px;
  }

}
