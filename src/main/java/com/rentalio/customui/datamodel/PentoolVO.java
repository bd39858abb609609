/*
 * Records a pen-tool drawing as a list of points and turns it into two outputs. arrayToPath builds
 * an Android Path for drawing, and toEscapedJson, reached through getpentoolData, builds a
 * URL-encoded JSON command. Color, thickness, the delete flag and tool data set beforehand all
 * flow into that JSON. destroy releases the point list and empties penColl. The object also
 * carries IUgc IDs, folio, mode, timestamps and a sync flag kept in the public mIsSynced field.
 */
package com.rentalio.customui.datamodel;

import android.graphics.Path;
import android.graphics.Point;

import com.rentalio.commons.utils.Utils;
import com.rentalio.commons.interfaces.IDestroyable;
import com.rentalio.commons.listener.IUgc;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PentoolVO implements IDestroyable, IUgc {

    /**
     * Points are appended in drawing order; arrayToPath reads an entry of (-1, -1) as a break
     * between strokes.
     */
    private ArrayList<Point> pointarray = new ArrayList<>();

    private String mode;
    private String color;
    private String linkColor = null;
    private String pageId;
    private int thickness;
    private ArrayList<PentoolVO> penColl;
    private String folioID;
    private String drawnTime, dateTime;
    private long localID = -1;
    private boolean submittedFlag = false;
    private float pentoolPathArea;
    private int style;
    private boolean createdbyME = true;

    private long ugcID = 0;

    private boolean doneClicked = false;

    private boolean mPentool = true;

    private boolean deletePath = false;

    private String mToolData;

    /**
     * Builds an object with LineColor, LineWidth, a fixed LineStyle of "0", DeletedPath, toolData
     * and a PathPoints array. That array holds one entry, which repeats the width, stamps
     * Utils.getDateTime() at call time and lists every point as an x/y pair. The text then goes
     * through escapeString, and any exception prints its trace and yields null. org.json drops
     * keys put with a null value, so an unset color or tool data leaves that key out.
     */
    private String toEscapedJson() {
        JSONObject command = new JSONObject();
        try {
            command.put("LineColor", this.getColor());
            command.put("LineWidth", this.getThickness());
            command.put("LineStyle", "0");
            command.put("DeletedPath", this.isDeletePath());

            JSONObject pathpoint = new JSONObject();
            pathpoint.put("TimeStamp", Utils.getDateTime());
            pathpoint.put("LineWidth", this.getThickness());

            ArrayList<Point> points = this.getPointarray();
            JSONArray pointsJson = new JSONArray();
            for (Point point : points) {
                JSONObject p = new JSONObject();
                p.put("x", point.x);
                p.put("y", point.y);
                pointsJson.put(p);
            }
            pathpoint.put("Points", pointsJson);
            JSONArray pathpointjarr = new JSONArray();
            pathpointjarr.put(pathpoint);

            command.put("PathPoints", pathpointjarr);
            command.put("toolData", getmToolData());
            return escapeString(command.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void addPointsToPointArray(Point point) {
        pointarray.add(point);
    }

    /**
     * Works on a copy of the points, so the caller's list and Point objects are left untouched.
     * The first point of each stroke becomes a moveTo. A later point adds a quadTo only if it
     * moves at least 4 on x or y from the last kept point, with the previous kept point as control
     * and the integer midpoint as end.
     */
    public Path arrayToPath(ArrayList<Point> POIarray) {
        Path path = new Path();
        boolean _currentPathHasPoint = false, _pathMoved = false;
        int prevPointx = 0, prevPointy = 0;
        ArrayList<Point> arList = new ArrayList<Point>();
        for (int i = 0; i < POIarray.size(); i++) {
            arList.add(new Point(POIarray.get(i).x, POIarray.get(i).y));
        }

        for (int i = 0; i < arList.size(); i++) {

            Point pt = arList.get(i);

            // (-1, -1) marks a break between separate strokes
            if (pt.x == -1 && pt.y == -1) {
                _currentPathHasPoint = false;
                _pathMoved = false;
            } else if (!_currentPathHasPoint) {
                path.moveTo(pt.x, pt.y);
                prevPointx = pt.x;
                prevPointy = pt.y;

                _currentPathHasPoint = true;
                _pathMoved = true;
            } else if (_pathMoved) {
                float dx = Math.abs(pt.x - prevPointx);
                float dy = Math.abs(pt.y - prevPointy);

                // Starting from (10,10), a point (21,14) adds quadTo(10,10,15,12) and becomes the
                // new previous point. A following (23,12) moves only 2 and 2 and is skipped. The
                // path therefore ends at the last midpoint rather than at the final point.
                if (dx >= 4 || dy >= 4) {
                    path.quadTo(prevPointx, prevPointy, (pt.x + prevPointx) / 2, (pt.y + prevPointy) / 2); // Curve
                    prevPointx = pt.x;
                    prevPointy = pt.y;
                }
            }
        }
        return path;
    }

    /**
     * Nulls every slot, then clears and drops the point list; it also clears penColl and resets
     * thickness to 0 and color to "". Afterwards getPointarray returns null, and
     * addPointsToPointArray can't be used until setPointarray installs a new list.
     */
    @Override
    public void destroy() {
        if (pointarray != null) {
            for (int index = 0; index < pointarray.size(); index++) {
                pointarray.set(index, null);
            }
            pointarray.clear();
            pointarray = null;
        }
        penColl.clear();
        thickness = 0;
        color = "";
    }

    public String getColor() {
        return color;
    }

    @Override
    public String getDateTime() {
        return dateTime;
    }

    public String getDrawnTime() {
        return drawnTime;
    }

    @Override
    public String getFolioID() {
        return folioID;
    }

    public String getLinkColor() {
        return linkColor;
    }

    @Override
    public long getLocalID() {
        return localID;
    }

    @Override
    public String getMode() {
        return mode;
    }

    public String getPageID() {
        return pageId;
    }

    public ArrayList<PentoolVO> getPenColl() {
        return this.penColl;
    }

    public float getPentoolPathArea() {
        return pentoolPathArea;
    }

    public ArrayList<Point> getPointarray() {
        return pointarray;
    }

    public int getStyle() {
        return style;
    }

    @Override
    public boolean getSyncStatus() {
        return this.mIsSynced;
    }

    public int getThickness() {
        return thickness;
    }

    @Override
    public long getUGCID() {
        return ugcID;
    }

    public String getmToolData() {
        return mToolData;
    }

    /**
     * Rebuilds the JSON on every call, so each result carries a fresh TimeStamp and reflects the
     * current points and settings.
     */
    public String getpentoolData() {
        return toEscapedJson();
    }

    public boolean isCreatedbyME() {
        return createdbyME;
    }

    public boolean isDeletePath() {
        return deletePath;
    }

    public boolean isDoneClicked() {
        return doneClicked;
    }

    public boolean isSubmitted() {
        return submittedFlag;
    }

    public boolean ismPentool() {
        return mPentool;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setCreatedbyME(boolean createdbyME) {
        this.createdbyME = createdbyME;
    }

    @Override
    public void setDateTime(String getDateTime) {
        this.dateTime = getDateTime;

    }

    public void setDeletePath(boolean deletePath) {
        this.deletePath = deletePath;
    }

    public void setDrawnTime(String drawnTime) {
        this.drawnTime = drawnTime;
    }

    @Override
    public void setFolioID(String getFolioCode) {
        this.folioID = getFolioCode;

    }

    public void setIsDoneClicked(boolean doneClicked) {
        this.doneClicked = doneClicked;
    }

    public void setIsSubmitted(boolean isSubmitted) {
        this.submittedFlag = isSubmitted;
    }

    public void setLinkColor(String linkColor) {
        this.linkColor = linkColor;
    }

    @Override
    public void setLocalID(long getLocalID) {
        this.localID = getLocalID;

    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public void setPenColl(ArrayList<PentoolVO> penca) {
        this.penColl = penca;
    }

    public void setPentoolPathArea(float pentoolPathArea) {
        this.pentoolPathArea = pentoolPathArea;
    }

    public void setPointarray(ArrayList<Point> pointarray) {
        this.pointarray = pointarray;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    @Override
    public void setSyncStatus(boolean getIsSynced) {
        this.mIsSynced = getIsSynced;

    }

    public void setThickness(int thickness) {
        this.thickness = thickness;
    }

    public void setUgcID(long ugcID) {
        this.ugcID = ugcID;
    }

    public void setmPentool(boolean mPentool) {
        this.mPentool = mPentool;
    }

    public void setmToolData(String toolData) {
        mToolData = toolData;
    }

    // URL-encodes the string, using %20 instead of + for spaces
    public static String escapeString(String s) {
        // A literal + is encoded as %2B before the replacement, so only spaces become %20: "a b+c"
        // gives "a%20b%2Bc". If encoding throws, the empty string is returned.
        String encodedStr = "";
        try {
            encodedStr = URLEncoder.encode(s, "UTF-8");
            encodedStr = encodedStr.replaceAll("\\+", "%20");
        } catch (Exception e) {
        }
        return encodedStr;
    }

    /**
     * Backs getSyncStatus and setSyncStatus; because it is public, it can also be read or changed
     * directly without those methods.
     */
    public boolean mIsSynced;

}
