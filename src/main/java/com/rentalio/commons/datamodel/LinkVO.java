/*
 * Holds the data for one link placed on a book page: its kind, position and size, target URL,
 * look, media options, answer-entry settings, and identifiers for user content and syncing. Most
 * members are plain getters and setters over private fields. Two setters do parsing. setType turns
 * a type string into a LinkType and sets the external, secured and zoom flags. setProperties reads
 * a properties string whose format depends on the LinkType already set, so setType must run before
 * setProperties. setType also reads the URL, so setUrl should come before it. The setLinkView
 * overloads keep the on-screen view built for the link.
 */
package com.rentalio.commons.datamodel;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.rentalio.bookreader.views.link.DraggableWebViewPlayer;
import com.rentalio.bookreader.views.link.GlossaryView;
import com.rentalio.bookreader.views.link.InlineAudioView;
import com.rentalio.bookreader.views.link.InlineVideoPlayer;
import com.rentalio.bookreader.views.link.InlineWebViewDialog;
import com.rentalio.bookreader.views.link.LinkDropDownViewer;
import com.rentalio.bookreader.views.link.LinkEditFIBView;
import com.rentalio.bookreader.views.link.LinkVideoView;
import com.rentalio.bookreader.views.link.youtube.YoutubeCustomView;
import com.rentalio.commons.listener.IUgc;
import com.rentalio.commons.utils.Utils;
import com.rentalio.customui.views.CustomAnnotationsView;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import app.hotspot.HotspotLink;

public class LinkVO implements HotspotLink, IUgc {

	/**
	 * Markup categories for a link; setLinkMarkupType picks a constant by comparing its label, not
	 * its name, ignoring case.
	 */
	public enum LinkMarkupType {

		TEST_GENERATOR("testGenerator"), TEST_PAPER("testPaper"), ANSWER_KEYS("answerKeys"), COMPREHENSIVE_LESSON_PLAN(
				"comprehensiveLessonPlan"), SUMMARY_LESSON_PLAN("summaryLessonPlan"), LESSON_PLAN("lessonPlan"), WORKSHEET(
				"worksheet"), APPENDICES("appendices"), EMBEDDED_INTERACTIVITY("embeddedInteractivity"), INTERACTIVITY(
				"interactivity"), ANIMATION("animation"), VIDEO("video"), AUDIO("audio"), POEM_AUDIO("poemAudio"), PROSE_AUDIO(
				"proseAudio"), SLIDE_SHOW("slideShow"), WEB_LINK("web links"), GLOSSARY("glossary"), PRONUNCIATION(
				"pronunciation"), LEARNING_NUGGETS("learningNuggets"), GAME("game"), GEOME_TOOL("geomeTool"), ABACUS(
				"abacus"), GEOMETRY_BOX("geometryBox"), PDF("pdf"), TOOL("tool"), ADDITIONAL_RESOURCES(
				"additionalResources"), ADDITIONAL_RHYMES("additionalRhymes"), STUDENT_ANSWER_KEYS(
				"studentAnswerKeys"), EXERCISE("exercise"), STUDENT_WORK_SHEET("studentWorksheet"), NONE("none");
		private String label;

		LinkMarkupType(String label) {
			this.label = label;
		}

		/**
		 * Returns the label instead of the constant name, so WEB_LINK prints as "web links"; the
		 * label is what setLinkMarkupType compares against.
		 */
		@Override
		public String toString() {
			return this.label;
		}

	}

	/**
	 * Link kinds, resolved from strings by setType. Declaration order matters there because the
	 * substring fallback takes the first match. WEB_ADDRESSES and WEB_LINK share the label "web
	 * links", so that string always resolves to WEB_ADDRESSES, the earlier constant.
	 */
	public enum LinkType {

		GLOSSARY("glossary"), INTERNAL("internal"), WEB_ADDRESSES("web links"), RESOURCE("resource"), IMAGE("image"), VIDEO(
				"video"), ACTIVITY("activity"), TOC("toc"), ANIMATIONS("animations"), DOCUMENTS("documents"), HTML_WRAP(
				"htmlwrap"), KITABOO_WIDGET("kitaboowidget"), PDF("pdf"), MULTIPLE_LINK("multiplelink"), AUDIO("audio"), AUDIO_SP(
				"audio_icon_sp"), COMMENTS("comments"), INPUT("input"), BUTTON("button"), RADIOBUTTON("radiobutton"), CHECKBOX(
				"checkbox"), LINK("link"), QAACTIVITY("qaactivity"), AUDIO_SYNC("audiosync"), ACTIVITY_INJECTION(
				"activityInjection"), INTERACTIVE("Interactive"), HIGHLIGHT("Highligh"), SLIDESHOW("slideshow"), YOUTUBESTREAMING(
				"youtube_video"), KALTURASTREAMING("kaltura_video"), PRINT("print"), SURVEY("survey"), NONE("none"), EXTERNAL_IMAGE(
				"external_image"), EXTERNAL_AUDIO("external_audio"), EXTERNAL_VIDEO("external_video"), EXTERNAL_WEB_LINK(
				"external_web_link"), ZOOMIMAGE("imagezoom"), JUMP_TO_BOOK("jumptobook"), EXTERNAL_DOCUMENTS(
				"external_documents"), EXTERNAL_HTML_WRAP("external_htmlwrap"), STANDALONE_INSTRUCTION(
				"standalone_instruction"), VIMEO_VIDEO("vimeo_video"), WEB_LINK("web links"), MPO_PLAYER("mpo"), FIB(
				"fib"), DROP_DOWN("drop_down"), DOC_PPT("document_ppt"), DOC_EXCEL("document_excel"), INLINE_VIDEO(
				"inline_video"), HTML_ACTIVITY_FLOATABLE("html_activity_floatable"), HTML_ACTIVITY("html_activity"), GOTO_PAGE(
				"goto_page"), TEXT_ANNOTATIONS("text_annotations");
		private String label;

		LinkType(String label) {
			this.label = label;
		}

		/**
		 * The label, not the name, is what setType matches, so changing a label changes which
		 * strings resolve to this constant.
		 */
		@Override
		public String toString() {
			return this.label;
		}

	}

	/**
	 * Icon kinds as label strings. NORMAL's label is the default held by iconTypeDefault, and
	 * setIconType accepts any string, not only these labels.
	 */
	public enum Icon_Type {
		TEACHER_ICON("teachericon"), NORMAL("normal"), INVISIBLE("invisible");
		private String label;

		Icon_Type(String label) {
			this.label = label;
		}

		@Override
		public String toString() {
			return this.label;
		}
	}

	private String textType;
	private String userCorrectAnswer;
	private String secureUrlType;
	private int markupSize;
	private String theme;
	private String videoPath;
	private String lineSpacing;
	private String resourceViewMode;
	private String metaData;

	private boolean submitReviewedData;
	private boolean audioSync;
	private boolean mathView = false;
	private boolean createdByMe;
	private boolean scrollable;
	private boolean submitted;
	/**
	 * visible and required start as true. An activity-injection properties string overwrites both
	 * from its XML, and setVisible and setRequired can also change them.
	 */
	private boolean visible = true;
	private boolean readOnly;
	private boolean required = true;
	private boolean multiLine;
	private boolean caseSensitive;
	private boolean instantFeedbackValidate;
	private boolean openByDefaultFlag;
	/**
	 * Set by setIsFlexible and by both branches of setProperties, but isFlexible() does not read
	 * it; that getter checks the icon URL instead.
	 */
	private boolean mIsFlexible;
	private boolean mIsMultipleAnswer;
	private boolean zoomImage;
	private boolean fixFontSize;
	/**
	 * setProperties only ever sets this to true, so a later properties string without the marker
	 * leaves it true.
	 */
	private boolean lineAudioSync;
	private boolean errorState;
	private boolean slideShow;

	private String glossaryAudioPath;
	private String glossaryVideoPath;
	private String glossaryImagePath;
	private String glossaryUrlPath;

	private Typeface typeface;
	private String textColor;
	private int fontSize;
	private boolean inline;
	/**
	 * Starts empty. It is filled from the "type" value of an activity-injection XML, or directly
	 * by setActivityInjectionType.
	 */
	private String activityInjectionType = "";
	private String keyword;
	private String description;
	private String alphabet;
	private String markupText;
	private int markupColor;
	private int markupBackgroundColor;
	private int markupVisibility;
	private int fibmarkupSize;

	private Drawable drawable;
	/**
	 * Stored as a plain label string, starting as "normal" from Icon_Type.NORMAL.
	 */
	private String iconTypeDefault = Icon_Type.NORMAL.toString();
	private boolean autoplayEnabled;
	private boolean controlsEnabled;
	private boolean playListEnabled;
	public boolean isSlideShow() {
		return slideShow;
	}

	public void setSlideShow(boolean slideShow) {
		this.slideShow = slideShow;
	}

	private String imageCaption;

	public String getImageCaption() {
		return imageCaption;
	}

	public void setImageCaption(String imageCaption) {
		this.imageCaption = imageCaption;
	}

	/**
	 * Starts empty, and setSrtUrl ignores null, so getSrtUrl never returns null.
	 */
	private String srtUrl = "";

	public String getSrtUrl() {
		return srtUrl;
	}

	public void setSrtUrl(String srtUrl) {
		if (srtUrl != null)
			this.srtUrl = srtUrl;
	}

	public boolean isSubmitReviewedData() {
		return submitReviewedData;
	}

	public void setSubmitReviewedData(boolean submitReviewedData) {
		this.submitReviewedData = submitReviewedData;
	}

	public String getRoleType() {
		return roleType;
	}

	public boolean isExternal() {
		return external;
	}

	/**
	 * Set to true by setType when the type string contains "external_", or set directly by
	 * setmIsExternal; setType never sets it back to false.
	 */
	private boolean external;

	private String roleType;

	public void setRoleType(String roleType) {
		this.roleType = roleType;
	}

	public String getmMetaData() {
		return metaData;
	}

	public void setmMetaData(String metaData) {
		this.metaData = metaData;
	}

	public String getLineSpacing() {
		return lineSpacing;
	}

	public void setLineSpacing(String lineSpacing) {
		this.lineSpacing = lineSpacing;
	}

	private String color;
	private int linkSequence;
	private long linkID;
	private long localID;
	private long ugcID;
	private String alpha = "";
	private float coordX;

	private float coordY;
	private String dateTime;

	/**
	 * Starts as NONE. setType leaves it unchanged when no label matches, and setProperties reads
	 * it to choose its parser.
	 */
	private LinkType linkType = LinkType.NONE;
	private int width;

	/**
	 * Starts empty rather than null. setType treats a null URL as unsecured, even for external
	 * types.
	 */
	private String url = "";

	private String subtitle = "";

	public String getProperties() {
		return properties;
	}

	/**
	 * Activity injection links carry their properties as XML; all other
	 * links use "key:value" pairs separated by ";".
	 */
	public void setProperties(String properties) {
		// The raw string is kept as given in both branches, before any parsing; getProperties and
		// isProperties return it unchanged.
		this.properties = properties;

		// Depends on linkType, so setType must have run first; otherwise an injection XML string
		// falls through to the ";"-split branch.
		if (linkType == LinkType.ACTIVITY_INJECTION) {
			// When getDomElement returns null, only the raw properties field changes and every
			// flag keeps its earlier value.
			Document doc = Utils.getDomElement(properties);
			if (doc != null) {
				// Only the first "activity" element is read. The fields below come from
				// Utils.getTextValue on that element by tag name, and each boolean is true only
				// when its text equals "true" in any case.
				Element e = (Element) doc.getElementsByTagName("activity")
						.item(0);

				this.activityInjectionType = Utils.getTextValue(e, "type");
				this.visible = Utils.getTextValue(e, "visible").equalsIgnoreCase("true");
				this.readOnly = Utils.getTextValue(e, "readonly").equalsIgnoreCase("true") ;
				this.required = Utils.getTextValue(e, "required").equalsIgnoreCase("true");

				this.mIsFlexible = Utils.getTextValue(e, "isFlexible").equalsIgnoreCase("true");
				this.textColor = Utils.getTextValue(e, "textColor");
				this.textType = Utils.getTextValue(e, "fontType");
				this.userCorrectAnswer = Utils.getTextValue(e, "answer");
				this.keyword = Utils.getTextValue(e, "keyword");

				this.caseSensitive = Utils.getTextValue(e, "casesensitive").equalsIgnoreCase("true");
				this.instantFeedbackValidate = Utils.getTextValue(e, "instantfeedback").equalsIgnoreCase("true");
				this.secureUrlType = Utils.getTextValue(e, "secureType");
				this.fontSize = Utils.Donullcheck(Utils.getTextValue(e, "fontSize"));
				this.multiLine = Utils.getTextValue(e,
						"multiLine").equalsIgnoreCase("true");

				this.mIsMultipleAnswer = Utils.getTextValue(
						e, "isMultipleAnswer").equalsIgnoreCase("true");

				this.scrollable = Utils.getTextValue(e,
						"isScrollable").equalsIgnoreCase("true");
				this.fixFontSize = Utils.getTextValue(e,
						"fixFontSize").equalsIgnoreCase("true");

				this.lineSpacing = Utils.getTextValue(e, "lineSpacing");
				this.roleType = Utils.getTextValue(e, "roleType");
			}

		} else {
			// Each ";"-separated segment is tested for every key by substring, so one segment can
			// set several fields. For example, "isInlineVideo:true" also matches the isInline
			// check, and any longer key containing "controls" or "theme" matches too. properties
			// must not be null here, or split throws NullPointerException.
			String[] prop = properties.split(";");
			for (String actualProperty : prop) {
				// Each group sits in its own try, so an exception in one group does not stop the
				// later ones. This first group covers four keys, and an exception in it skips only
				// the rest of this group for that segment.
				try {
					if (actualProperty.trim().contains("isFlexible")) {
						// The value is the piece after the first ":" and before any second one, so
						// "secureType:a:b" yields "a". Boolean values use contains("true") after
						// lowercasing and trimming, so " TRUE " and "untrue" both give true.
						String[] splitProperty = actualProperty.split(":");
						if (splitProperty.length > 1) {
							setIsFlexible(splitProperty[1]
									.toLowerCase().trim().contains("true"));
						}
					}
					// Only the key's presence matters: any wordSyncXMLPath value turns audioSync
					// on, and nothing in this method turns it off.
					if (actualProperty.trim().contains("wordSyncXMLPath")) {
						audioSync = true;
					}

					// Stored lowercased and trimmed, unlike the injection branch, which keeps
					// roleType exactly as read.
					if (actualProperty.trim().contains("roleType")) {
						String[] splitProperty = actualProperty.split(":");
						if (splitProperty.length > 1) {
							setRoleType(splitProperty[1]
									.toLowerCase().trim());
						}
					}

					// Matched case-sensitively on the exact text "SyncType:L", spaces included, so
					// "SyncType: L" does not set it.
					if (actualProperty.trim().contains("SyncType:L")) {
						lineAudioSync = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					if (actualProperty.trim().contains("keepOpenByDefault")) {
						String[] splitProperty = actualProperty.split(":");
						if (splitProperty.length > 1) {
							setIsOpenByDefault(splitProperty[1]
									.toLowerCase().trim().contains("true"));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
					if (actualProperty.trim().contains("isInlineVideo")
							|| actualProperty.trim().contains("isInline")) {
						String[] splitProperty = actualProperty.split(":");
						if (splitProperty.length > 1) {
							setIsInline(splitProperty[1].toLowerCase().trim()
									.contains("true"));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
					if (actualProperty.trim().contains("isSlideWindow")) {
						String[] splitProperty = actualProperty.split(":");
						if (splitProperty.length > 1) {
							setSlideShow(splitProperty[1].toLowerCase().trim()
									.contains("true"));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
					if (actualProperty.trim().contains("secureType")) {
						String[] splitProperty = actualProperty.split(":");
						if (splitProperty.length > 1) {
							// secureType, theme and captions values are stored untrimmed and in
							// their original case.
							setSecureUrl(splitProperty[1]);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					if (actualProperty.trim().contains("theme")) {
						String[] splitProperty = actualProperty.split(":");
						if (splitProperty.length > 1) {
							setTheme(splitProperty[1]);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					if (actualProperty.trim().contains("autoplay")) {
						String[] splitProperty = actualProperty.split(":");
						if (splitProperty.length > 1) {
							setAutoplayEnabled(splitProperty[1].toLowerCase()
									.trim().contains("true"));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					if (actualProperty.trim().contains("controls")) {
						String[] splitProperty = actualProperty.split(":");
						if (splitProperty.length > 1) {
							setControlsEnabled(splitProperty[1].toLowerCase()
									.trim().contains("true"));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					if (actualProperty.trim().contains("playList")) {
						String[] splitProperty = actualProperty.split(":");
						if (splitProperty.length > 1) {
							setPlayListEnabled(splitProperty[1].toLowerCase()
									.trim().contains("true"));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					// Fills imageCaption. A caption that contains ":" is cut at it, because only
					// splitProperty[1] is kept.
					if (actualProperty.trim().contains("captions")) {
						String[] splitProperty = actualProperty.split(":");
						if (splitProperty.length > 1) {
							setImageCaption(splitProperty[1]);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}
	}

	private String properties = "";
	private String layer = "";

	private String iconUrl = "";

	private String tooltip = "";

	private int height;

	private int pageID;

	private String box = "";

	private String groupName = "";

	/**
	 * Written only through the setLinkView overloads, each of which ignores null, so once set it
	 * can be replaced but never cleared.
	 */
	private View linkView;

	private String userAnswer = "";

	private int localSequenceNumber;

	public String getActivityInjectionType() {
		return activityInjectionType;
	}

	public String getAlpha() {
		return alpha;
	}

	public String getAlphabet() {
		return alphabet;
	}

	public String getBox() {
		return box;
	}

	public String getColor() {
		return color;
	}

	@Override
	public String getDateTime() {
		return dateTime;
	}

	public String getDescription() {
		return description;
	}

	public Drawable getDrawable() {
		return drawable;
	}

	public int getFibmarkupSize() {
		return fibmarkupSize;
	}

	public int getFontSize() {
		return fontSize;
	}

	public String getGlossaryAudioPath() {
		return glossaryAudioPath;
	}

	public String getGlossaryImagePath() {
		return glossaryImagePath;
	}

	public String getGlossaryUrlPath() {
		return glossaryUrlPath;
	}

	public String getGlossaryVideoPath() {
		return glossaryVideoPath;
	}

	public String getGroupName() {
		return groupName;
	}

	/**
	 * @return the height
	 */
	public int getHeight() {
		return height;
	}

	public String getIconType() {
		return iconTypeDefault;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	/**
	 * Reports the flag that setType or isSecured(boolean) last stored.
	 */
	public boolean getIsSecured() {
		return isSecured;
	}

	public String getKeyword() {
		return keyword;
	}

	public String getLayer() {
		return layer;
	}

	@Override
	public long getLinkID() {
		return linkID;
	}

	@Override
	public int getLinkSequence() {
		return linkSequence;
	}

	public View getLinkView() {
		return linkView;
	}

	@Override
	public long getLocalID() {
		return localID;
	}

	@Override
	public int getLocalSequenceNumber() {
		return localSequenceNumber;
	}

	public int getMarkupBackgroundColor() {
		return markupBackgroundColor;
	}

	public int getMarkupColor() {
		return markupColor;
	}

	public String getMarkupText() {
		return markupText;
	}

	public int getMarkupVisibility() {
		return markupVisibility;
	}

	public int getMarkupsize() {
		return markupSize;
	}

	@Override
	public String getMode() {
		return mode;
	}

	/**
	 * Returns the stored list itself, so changes a caller makes show up in this link. It starts
	 * empty, and setMultiLink replaces the reference rather than copying the list.
	 */
	public ArrayList<LinkVO> getMultiLink() {
		return multiLink;
	}

	public int getPageID() {
		return pageID;
	}

	public String getResourceViewMode() {
		return resourceViewMode;
	}

	public String getSecureUrlType() {
		return secureUrlType;
	}

	@Override
	public boolean getSyncStatus() {
		return syncStatus;
	}

	public String getTextColor() {
		return textColor;
	}

	public String getTextType() {
		return textType;
	}

	public String getTheme() {
		return theme;
	}

	public String getTooltip() {
		return tooltip;
	}

	@Override
	public LinkType getType() {
		return linkType;
	}

	public Typeface getTypeface() {
		return typeface;
	}

	@Override
	public long getUGCID() {
		return ugcID;
	}

	public String getUrl() {
		return url;
	}

	public String getUserAnswer() {
		return userAnswer;
	}

	public String getUserCorrectAnswer() {
		return userCorrectAnswer;
	}

	/**
	 * @return the width
	 */
	public int getWidth() {
		return width;
	}

	@Override
	public float getX() {
		return coordX;
	}

	@Override
	public float getY() {
		return coordY;
	}

	public boolean getisCreatedbyME() {
		return createdByMe;
	}

	public boolean isActivated() {
		return activated;
	}

	public boolean isAudioSync() {
		return audioSync;
	}

	public boolean isError() {
		return errorState;
	}

	@Override
	public boolean isFlexible() {
		// Derived from the icon URL, not from the mIsFlexible flag: true when iconUrl contains
		// "flexibleicon.png". Since iconUrl starts empty, the result is false until an icon URL is
		// set.
		String icon = getIconUrl();
		return icon.contains("flexibleicon.png");
	}

	public boolean isGrouped() {
		return grouped;
	}

	@Override
	public boolean isInline() {
		return inline;
	}

	public boolean isLineAudioSync() {
		return lineAudioSync;
	}

	public boolean isMultipleAnswer() {
		return mIsMultipleAnswer;
	}

	public boolean isOpenByDefault() {
		return openByDefaultFlag;
	}

	/**
	 * @param isSecured
	 *            the isSecured to set
	 */
	public void isSecured(boolean isSecured) {
		// A setter despite its name: it stores the flag that getIsSecured returns, and setType
		// calls it on every run.
		this.isSecured = isSecured;
	}

	public boolean isZoomImage() {
		return zoomImage;
	}

	public boolean ismIsMathView() {
		return mathView;
	}

	public void setActivated(boolean activated) {
		this.activated = activated;
	}

	public void setActivityInjectionType(String activityInjectionType) {
		this.activityInjectionType = activityInjectionType;
	}

	public void setAlpha(String aValue) {
		this.alpha = aValue;
	}

	public void setAutoplayEnabled(boolean autoplayEnabled) {
		this.autoplayEnabled = autoplayEnabled;
	}

	public void setBox(String box) {
		this.box = box;
	}

	public void setCaseSensitive(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public void setControlsEnabled(boolean controlsEnabled) {
		this.controlsEnabled = controlsEnabled;
	}

	public void setCreatedbyME(boolean createdbyme) {
		this.createdByMe = createdbyme;
	}

	@Override
	public void setDateTime(String pDateTime) {
		this.dateTime = pDateTime;
	}

	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}

	public void setError(boolean errorState) {
		this.errorState = errorState;
	}

	public void setFibmarkupSize(int fibAnswerSize) {
		this.fibmarkupSize = fibAnswerSize;
	}

	@Override
	public void setFolioID(String ugcFolioID) {
		this.folioID = ugcFolioID;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	/**
	 * Overwrites keyword with the glossary term, the same field the activity-injection XML fills,
	 * so whichever runs last wins; description and alphabet are set only here.
	 */
	public void setGlossaryDetails(String keyword, String discription,
			String alphabet, String audio, String video, String image,
			String url) {
		this.keyword = keyword;
		this.description = discription;
		this.alphabet = alphabet;
		this.glossaryAudioPath = audio;
		this.glossaryVideoPath = video;
		this.glossaryImagePath = image;
		this.glossaryUrlPath = url;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setGrouped(boolean grouped) {
		this.grouped = grouped;
	}

	/**
	 * @param height
	 *            the height to set
	 */
	public void setHeight(int height) {
		this.height = height;
	}

	public void setIconType(String iconType) {
		this.iconTypeDefault = iconType;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setInstantFeedbackValidate(boolean instantFeedbackValidate) {
		this.instantFeedbackValidate = instantFeedbackValidate;
	}

	public void setIsFlexible(boolean pIsFlexible) {
		this.mIsFlexible = pIsFlexible;
	}

	public void setIsInline(boolean inline) {
		this.inline = inline;
	}

	public void setIsMultipleAnswer(boolean pIsMutipleAnswer) {
		this.mIsMultipleAnswer = pIsMutipleAnswer;
	}

	public void setIsOpenByDefault(boolean pIsOpenByDefault) {
		this.openByDefaultFlag = pIsOpenByDefault;
	}

	public void setLayer(String layer) {
		this.layer = layer;
	}

	public void setLinkID(long linkID) {
		this.linkID = linkID;
	}

	/**
	 * Compares the trimmed, lowercased input with each label ignoring case, so " Web Links"
	 * selects WEB_LINK. An unmatched string leaves linkMarkupType as it was, starting at NONE, and
	 * a null argument throws NullPointerException on trim.
	 */
	public void setLinkMarkupType(String flipMarkUpType) {
		for (LinkMarkupType type : LinkMarkupType.values()) {
			if (type.toString().trim().toLowerCase()
					.equalsIgnoreCase(flipMarkUpType.trim().toLowerCase())) {
				linkMarkupType = type;
				break;
			}
		}
	}

	@Override
	public void setLinkSequence(int linkSequence) {
		this.linkSequence = linkSequence;
	}

	public void setLinkView(DraggableWebViewPlayer pLinkElement) {
		// Null is ignored, so any view already stored is kept.
		if (pLinkElement != null) {
			this.linkView = pLinkElement;
		}
	}

	@Override
	public void setLocalID(long localID) {
		this.localID = localID;

	}

	@Override
	public void setLocalSequenceNumber(int uniqueNumber) {
		this.localSequenceNumber = uniqueNumber;
	}

	public void setMarkupBackgroundColor(int markupBackgroundColor) {
		this.markupBackgroundColor = markupBackgroundColor;
	}

	public void setMarkupText(String markupText) {
		this.markupText = markupText;

	}

	public void setMarkupTextColor(int markupTextColor) {
		this.markupColor = markupTextColor;
	}

	public void setMarkupVisibility(int markupVisibility) {
		this.markupVisibility = markupVisibility;
	}

	public void setMarkupsize(int markupSize) {
		this.markupSize = markupSize;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public void setMultiLine(boolean multiLine) {
		this.multiLine = multiLine;
	}

	public void setMultiLink(ArrayList<LinkVO> mlinkVOs) {
		this.multiLink = mlinkVOs;
	}

	public void setPageID(int pageID) {
		this.pageID = pageID;
	}

	public void setPlayListEnabled(boolean playListEnabled) {
		this.playListEnabled = playListEnabled;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public void setResourceViewMode(String resourceViewMode) {
		this.resourceViewMode = resourceViewMode;
	}

	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	public void setSecureUrl(String secureUrlType) {
		this.secureUrlType = secureUrlType;
	}

	public void setSubmitted(boolean submitted) {
		this.submitted = submitted;
	}

	@Override
	public void setSyncStatus(boolean syncStatus) {
		this.syncStatus = syncStatus;
	}

	public void setTextColor(String textColor) {
		this.textColor = textColor;
	}

	public void setTextType(String textType) {
		this.textType = textType;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}

	/**
	 * Resolves the link type from its string form; "external_" and
	 * "imagezoom" variants also set the external and zoom flags.
	 */
	public void setType(String pLinkTypeStr) {

		// External web links are handled as external HTML wraps: "external_web_link" becomes
		// "external_htmlwrap" and ends as HTML_WRAP with external and secured both set.
		if (pLinkTypeStr.contains(LinkType.EXTERNAL_WEB_LINK.toString())) {
			pLinkTypeStr = LinkType.EXTERNAL_HTML_WRAP.toString();
		}
		// A null URL makes every type unsecured. Because url starts as "", this only happens after
		// setUrl(null).
		String url = getUrl();
		// Each listed external kind gives secured true, and any other "external_" string gives
		// false, so "external_vimeo" gives false. Non-external types are always unsecured.
		if (url != null && pLinkTypeStr.contains("external_")) {
			if (pLinkTypeStr.contains("external_audio")) {
				isSecured(true);
			} else if (pLinkTypeStr.contains("external_image")) {
				isSecured(true);
			} else if (pLinkTypeStr.contains("external_video")) {
				isSecured(true);
			} else if (pLinkTypeStr.contains("external_documents")) {
				isSecured(true);
			} else if (pLinkTypeStr.contains("external_htmlwrap")) {
				isSecured(true);
			} else {
				isSecured(false);
			}
		} else {
			isSecured(false);
		}

		// The prefix is stripped so the remaining kind can match a plain label: "external_video"
		// becomes "video" and resolves to VIDEO with external set.
		if (pLinkTypeStr.contains("external_")) {
			external = true;
			pLinkTypeStr = pLinkTypeStr.replace("external_", "").trim();
		}
		// Only the exact string "imagezoom" reaches this step. It becomes "image", so the result
		// is IMAGE with zoomImage set, not ZOOMIMAGE; setType never clears zoomImage.
		if (pLinkTypeStr.equals("imagezoom")) {
			zoomImage = true;
			pLinkTypeStr = pLinkTypeStr.replace("zoom", "").trim();
		}
		LinkType[] allType = LinkType.values();
		// An exact label match is taken first. Otherwise matching is by substring of the label, and
		// the first constant in declaration order wins, so the order of LinkType matters. For
		// example, "image" resolves to IMAGE rather than EXTERNAL_IMAGE, and "video" to
		// VIDEO rather than INLINE_VIDEO. If nothing matches, linkType keeps its previous value,
		// which starts as NONE.
		for (LinkType type : allType) {
			if (type.toString().trim().equalsIgnoreCase(pLinkTypeStr.trim())) {
				linkType = type;
				return;
			}
		}
		// The fallback tests label.contains(input), so the input must be part of a label.
		// "youtube" gives YOUTUBESTREAMING, while "videos" matches nothing. An empty string is
		// part of every label and yields GLOSSARY, the first constant.
		for (LinkType type : allType) {
			if (type.toString().trim().toLowerCase()
					.contains(pLinkTypeStr.trim().toLowerCase())) {
				linkType = type;
				break;
			}
		}

	}

	public void setTypeface(Typeface typeFace) {
		this.typeface = typeFace;
	}

	public void setUGCID(long id) {
		this.ugcID = id;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setUserAnswer(String answer) {
		this.userAnswer = answer;
	}

	public void setUserCorrectAnswer(String correctAnswer) {
		userCorrectAnswer = correctAnswer;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * @param width
	 *            the width to set
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	public void setX(float x) {
		this.coordX = x;
	}

	public void setY(float y) {
		this.coordY = y;
	}

	public void setfixFontSize(boolean fixFontSize) {
		this.fixFontSize = fixFontSize;
	}

	public boolean IsCaseSensitive() {
		return caseSensitive;
	}

	/**
	 * @return the isAutoplayEnabled
	 */
	public boolean IsAutoplayEnabled() {
		return autoplayEnabled;
	}


	public boolean IsControlsEnabled() {
		return controlsEnabled;
	}

	/**
	 * @return the isFixedFontSize
	 */
	public boolean IsfixFontSize() {
		return fixFontSize;
	}

	public boolean IsInstantFeedbackValidate() {
		return instantFeedbackValidate;
	}

	public boolean IsMultiLine() {
		return multiLine;
	}

	public boolean IsPlayListEnabled() {
		return playListEnabled;
	}

	public boolean IsReadOnly() {
		return readOnly;
	}

	public boolean IsRequired() {
		return required;
	}

	public boolean IsScrollable() {
		return scrollable;
	}

	public boolean IsSubmitted() {
		return submitted;
	}

	public boolean IsVisible() {
		return visible;
	}

	private boolean activated;

	public String isProperties() {
		return properties;
	}

	private boolean isSecured = false;
	private String mode = "";
	private LinkMarkupType linkMarkupType = LinkMarkupType.NONE;
	private ArrayList<LinkVO> multiLink = new ArrayList<LinkVO>();
	/**
	 * Defaults to "online" until setmResourceClickMode changes it.
	 */
	private String resourceClickMode = "online";

	public String getmResourceClickMode() {
		return resourceClickMode;
	}

	public void setmResourceClickMode(String resourceClickMode) {
		this.resourceClickMode = resourceClickMode;
	}

	public String getmVideoPath() {
		return videoPath;
	}

	public void setmVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}

	public void setmIsMathView(boolean mathView) {
		this.mathView = mathView;
	}

	public void setmIsAudioSync(boolean audioSync) {
		// The only way to clear audioSync, which setProperties can set but never unset.
		this.audioSync = audioSync;
	}

	public void setmIsExternal(boolean external) {
		this.external = external;
	}

	public void setLinkView(CustomAnnotationsView pLinkView) {
		if (pLinkView != null) {
			this.linkView = pLinkView;
		}
	}

	/**
	 * Keeps the first non-null view of the given ones as the link view.
	 */
	public void setLinkView(LinkVideoView vLinkVideoView,
			YoutubeCustomView pLinkVideoView,
			InlineVideoPlayer pInlineVideoPlayer, LinkDropDownViewer pDropView,
			LinkEditFIBView pEditFIBView, GlossaryView pGlossaryView,
			LinkVideoView pKalturaVideoView, InlineWebViewDialog pInlineWebView, InlineAudioView pInlineAudiotView) {

			// Parameters are tried in declaration order, so vLinkVideoView wins over
			// pKalturaVideoView when both are given. If all of them are null, the stored view is
			// unchanged.
			if (vLinkVideoView != null) {
				this.linkView = vLinkVideoView;
			} else if (pLinkVideoView != null) {
				this.linkView = pLinkVideoView;
			}
					else if (pInlineVideoPlayer != null) {
				this.linkView = pInlineVideoPlayer;
			} else if (pDropView != null) {
				this.linkView = pDropView;
			}else if (pEditFIBView != null) {
				this.linkView = pEditFIBView;
			}else if (pGlossaryView != null) {
				this.linkView = pGlossaryView;
			}else if (pKalturaVideoView != null) {
				this.linkView = pKalturaVideoView;
			}else if (pInlineWebView != null) {
				this.linkView = pInlineWebView;
			}else if (pInlineAudiotView != null) {
				this.linkView = pInlineAudiotView;
			}

	}

	private String folioID;
	private boolean syncStatus;

	public LinkVO(Context context) {
		// Keeps the given Context; the no-argument constructor leaves it null.
		this.context = context;
	}

	public LinkVO() {
	}

	private Context context;

	@Override
	public String getFolioID() {
		return folioID;
	}

	public LinkMarkupType getLinkMarkupType() {
		// Stays NONE until setLinkMarkupType finds a matching label.
		return linkMarkupType;
	}

	private boolean grouped;

}
