/*
 * Turns an already created link view into a configured PageView for a hotspot link.
 * createAssetView picks the concrete view class from the link type and inline flag, casts the view
 * passed in, and sets zoom on the inline and activity views. It then calls setData, with read-only
 * forced on for inline links, and setBookInfo. The caller must pass a linkView whose class matches
 * the link, or a cast fails. getActivityType separately reads an activity's type from its XML.
 */
package com.rentalio.bookreader.factory;

import android.content.Context;
import android.view.View;

import app.hotspot.HotspotLink;
import app.reader.PageView;

import com.rentalio.bookreader.views.link.GlossaryView;
import com.rentalio.bookreader.views.link.InlineAudioView;
import com.rentalio.bookreader.views.link.InlineVideoPlayer;
import com.rentalio.bookreader.views.link.InlineWebViewDialog;
import com.rentalio.bookreader.views.link.LinkDropDownViewer;
import com.rentalio.bookreader.views.link.LinkEditFIBView;
import com.rentalio.bookreader.views.link.LinkVideoView;
import com.rentalio.commons.datamodel.KitabooFixedBook;
import com.rentalio.commons.datamodel.LinkVO;
import com.rentalio.commons.utils.Utils;
import com.rentalio.customui.views.CustomAnnotationsView;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LinkFactory {

	public LinkFactory() {
	};

	public static PageView createAssetView(Context mContext, HotspotLink tempLink, View linkView, boolean isLinkReadOnly, KitabooFixedBook bookInfo) {

		PageView assetView = null;
		// NONE links get no view. For other types, a null linkView makes assetView stay null and
		// the method return null, except for GLOSSARY, which builds its own view.
		if(tempLink.getType()!=null && tempLink.getType()==LinkVO.LinkType.NONE) {
			return null;
		}
		switch (tempLink.getType()) {
		// Inline web links are shown in an InlineWebViewDialog; non-inline ones reuse
		// LinkVideoView as the launcher view.
		case WEB_ADDRESSES: {
			if (linkView != null) {
				if (tempLink.isInline()) {
					InlineWebViewDialog inlineWeb = (InlineWebViewDialog) linkView;
					assetView = inlineWeb;
					assetView.setZoomable(true);
				} else {
					LinkVideoView linkVideo = (LinkVideoView) linkView;
					assetView = linkVideo;
				}

			}
			break;
		}

		case VIDEO: {
			if (linkView != null) {
                if (tempLink.isInline()) {
                    InlineVideoPlayer inlineVideoPlayer = (InlineVideoPlayer) linkView;
                    assetView = inlineVideoPlayer;
                    assetView.setZoomable(true);
                } else if (!tempLink.isInline()) {
                    LinkVideoView linkVideo = (LinkVideoView) linkView;
                    assetView = linkVideo;
                } else {
                    LinkVideoView linkVideo = (LinkVideoView) linkView;
                    assetView = linkVideo;
                }
            }
			break;
		}

		case AUDIO:
			if (linkView != null) {
				if (tempLink.isInline()) {
					InlineAudioView inlineVideo = (InlineAudioView) linkView;
					assetView = inlineVideo;
					assetView.setZoomable(true);
				} else {
					LinkVideoView linkVideo = (LinkVideoView) linkView;
					assetView = linkVideo;
				}
			}

			break;

		case ACTIVITY_INJECTION: {

			if (linkView != null) {
				// Requires tempLink to be a LinkVO. An activity type of "dropdown", in any case,
				// selects LinkDropDownViewer, and any other value selects the fill-in view.
				if (((LinkVO) tempLink)
						.getActivityInjectionType().equalsIgnoreCase("dropdown")) {

					LinkDropDownViewer linkDropDownViewer = (LinkDropDownViewer) linkView;
					assetView = linkDropDownViewer;
					assetView.setZoomable(true);

				} else {
					LinkEditFIBView linkEditFIBView = (LinkEditFIBView) linkView;
					assetView = linkEditFIBView;
					assetView.setZoomable(true);
				}

			}
			break;
		}
		case HTML_WRAP: {
			if (linkView != null) {
				if (tempLink.isInline()) {
					InlineWebViewDialog inlineWeb = (InlineWebViewDialog) linkView;
					assetView = inlineWeb;
					assetView.setZoomable(true);
				} else {
					LinkVideoView linkVideo = (LinkVideoView) linkView;
					assetView = linkVideo;
				}

			}
			break;
		}
		case VIMEO_VIDEO: {
			if (linkView != null) {
				if (tempLink.isInline()) {
					InlineVideoPlayer inlineVideoPlayer = (InlineVideoPlayer) linkView;
					assetView = inlineVideoPlayer;
					assetView.setZoomable(true);
				} else {
					LinkVideoView linkVideo = (LinkVideoView) linkView;
					assetView = linkVideo;
				}
			}
			break;
		}
		case KALTURASTREAMING: {
			if (linkView != null) {
				if (tempLink.isInline()) {
					InlineVideoPlayer inlineVideoPlayer = (InlineVideoPlayer) linkView;
					assetView = inlineVideoPlayer;
					assetView.setZoomable(true);
				} else {
					LinkVideoView linkVideo = (LinkVideoView) linkView;
					assetView = linkVideo;
				}
			}
			break;
		}
		case YOUTUBESTREAMING: {
			if (linkView != null) {
				if (tempLink.isInline()) {
					InlineVideoPlayer inlineVideoPlayer = (InlineVideoPlayer) linkView;
					assetView = inlineVideoPlayer;
					assetView.setZoomable(true);
				} else {
					LinkVideoView linkVideo = (LinkVideoView) linkView;
					assetView = linkVideo;
				}
			}
			break;
		}
		case GLOSSARY:{
			// The passed linkView is ignored here. setData runs now with isLinkReadOnly and runs
			// again after the switch, with true if the link is inline.
			assetView = new GlossaryView(mContext);
			assetView.setData(tempLink, isLinkReadOnly);
			assetView.setZoomable(true);
			break;
		}
		default:
			// Falls back on the type's string form. Inline types containing "video" get the inline
			// player, glossary-tooltip audio types get a GlossaryView, and everything else gets
			// LinkVideoView.
			if (tempLink.isInline() && tempLink.getType().toString().contains("video")) {
				InlineVideoPlayer inlineVideoPlayer = (InlineVideoPlayer) linkView;
				assetView = inlineVideoPlayer;
				assetView.setZoomable(true);
			}else if (((LinkVO) tempLink).getTooltip()
					.equalsIgnoreCase("Glossary") && tempLink.getType().toString().contains("audio")){
				GlossaryView assetViewGlossary = (GlossaryView) linkView;
				assetView = assetViewGlossary;		
			}else{
				LinkVideoView linkVideo = (LinkVideoView) linkView;
				assetView = linkVideo;		
			}
		}

		// Inline links are always given true here, whatever isLinkReadOnly says; only non-inline
		// links honour the caller's flag.
		if (assetView != null) {
			if(tempLink.isInline()==true){
				assetView.setData(tempLink, true);
			}else{
				assetView.setData(tempLink, isLinkReadOnly);
			}
			assetView.setBookInfo(bookInfo);
		}
		return assetView;
	}

	public static PageView createAssetView(Context mContext,
			 View linkView) {
		// Unlike the other overload, no data or book info is set; this only casts the annotation
		// view to PageView.
		CustomAnnotationsView assetView = (CustomAnnotationsView) linkView;
		
		return assetView;
	}
	
	public static String getActivityType(String XMLData) {
		String type = new String();
		Document doc = null;
		// If the XML does not parse, this returns the empty string. Otherwise, it returns the text
		// of "type" under the first activity element.
		doc = Utils.getDomElement(XMLData);
		Element activityElement;
		NodeList activityList;

		if (doc != null) {

			activityList = doc.getElementsByTagName("activity");
			activityElement = (Element) activityList.item(0);
			type = Utils.getTextValue(activityElement, "type");

		}

		return type;
	}
}
