/*
 * Holds the reader's session state in one lazily created instance. getInstance builds it on the
 * first call, and the constructor fills in defaults and allocates the maps and lists that the
 * unguarded getters and setters later read and write. Several flags (review mode, class
 * association, note and highlight sharing, fling, popups, container size, last clicked link, local
 * book data) are written both here and into GlobalDataManager, and for many of them the getter
 * reads GlobalDataManager instead of the local field. Two separate navigation histories coexist:
 * pageHistory walked by historyCount, and historyStack walked by the static cursor
 * mCurserPosition. Per-page highlights, annotations, pen marks, protractor data and markups sit in
 * maps keyed by folio id, and destroy empties most of them between books while the instance itself
 * stays in place.
 */
package com.rentalio.commons.sdkDatamodel;

import android.content.Context;
import android.graphics.RectF;
import android.util.Pair;
import android.view.View;

import androidx.collection.ArraySet;

import clicks.HighlightListener;

import session.AppSession;

import com.rentalio.bookreader.views.link.LinkAudioView;
import com.rentalio.bookreader.views.link.LinkVideoView;
import com.rentalio.commons.Constants.EBookType;
import com.rentalio.commons.datamodel.AudioSyncWordInfo;
import com.rentalio.commons.datamodel.IPage;
import com.rentalio.commons.datamodel.KitabooFixedBook;
import com.rentalio.commons.datamodel.LinkVO;
import com.rentalio.commons.datamodel.PDFPage;
import com.rentalio.commons.datamodel.UserChapterVO;
import com.rentalio.commons.datamodel.UserPageVO;
import com.rentalio.commons.interfaces.IDestroyable;
import com.rentalio.commons.notifier.GlobalDataManager;
import com.rentalio.customui.Standard.TableOfExternalResourcesVo;
import com.rentalio.customui.bookreaderview.QuickAction;
import com.rentalio.customui.datamodel.BookMarkVO;
import com.rentalio.customui.datamodel.HighlightVO;
import com.rentalio.customui.datamodel.PentoolVO;
import com.rentalio.customui.datamodel.SearchItemVO;
import com.rentalio.customui.interfaces.IClass;
import com.rentalio.customui.interfaces.IUser;
import com.rentalio.customui.pagescrollseekbar.ParentPageScrollSeekbarView;
import com.rentalio.customui.playerTheme.ThemeUserSettingVo;
import com.rentalio.customui.popup.HighlightActionView;
import com.rentalio.customui.textAnnotation.AddActivateTextAnnotationOnTouchListener;
import com.rentalio.customui.textAnnotation.CustomFloatingActionButton;
import com.rentalio.customui.thumbnails.ThumbnailVO;
import com.rentalio.customui.toc.TableOfContentVO;
import com.rentalio.customui.toc.ThumbListVO;
import com.rentalio.customui.views.CustomAnnotationsVO;
import com.rentalio.customui.views.ScalableEditText;
import com.rentalio.epubreader.datamodel.AudioVO;
import com.rentalio.epubreader.datamodel.BookVO;
import com.rentalio.epubreader.datamodel.TableOfContent;
import com.rentalio.epubreader.reflowableViewPager.AudioBookMarksAdapterBinding;

import model.ChapterItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public class SDKManager implements IDestroyable {
	/**
	 * Chooses how updatePageHistory records positions. When it is 0, or when mobile is true,
	 * positions are stored as given. Any other value stores the doubled index through
	 * addDoubledHistoryEntry.
	 */
	private int pagehistoryorientation=0;
	private boolean gradleSpinnerClicked;
	private boolean setttingPanelClicked;
	private static SDKManager instance;
	/**
	 * Index of the current entry in historyStack, or -1 while the stack is empty. It is static, so
	 * the constructor and destroy both reset it. New entries are inserted just after it rather
	 * than appended at the end.
	 */
	public static int mCurserPosition = -1;
	private String listOrder;
	private boolean textAnnotationEnable;
	private String currentTextColorOfTextAnnotation;
	private String defaultTextColorOfAnnotation;
	private String currentBackgroundColorOfTextAnnotation;
	private String defaultBackgroundColorOfTextAnnotation;
	private boolean enableJumptobookInLoad=false;
	private boolean textAnnotationStarted;
	private ScalableEditText activatedAnnotationVO;
	private String annotationTextColor;

	/**
	 * Returns the flag set by setIsmobile. When true, updatePageHistory records single-page
	 * positions whatever pagehistoryorientation holds.
	 */
	public boolean ismobile() {
		return mobile;
	}
	public boolean getGradleSpinnerClicked() {
		return gradleSpinnerClicked;
	}

	public void setGradleSpinnerClicked(boolean isgradleSpinnerClicked) {
		this.gradleSpinnerClicked = isgradleSpinnerClicked;
	}
	private boolean reviewMode;
	
	/**
	 * Reads the flag from GlobalDataManager, not the local reviewMode field, which is only ever
	 * written.
	 */
	public boolean isReviewMode() {
		return GlobalDataManager.getInstance().isReviewMode();
	}

	/**
	 * One call updates three places: the local field, GlobalDataManager's review flag, and,
	 * through setNewTeacherReviewModeOn on the singleton, both copies of the teacher review flag.
	 * Turning review mode off therefore also turns the teacher review flag off.
	 */
	public void setReviewMode(boolean reviewMode) {
		this.reviewMode = reviewMode;
		GlobalDataManager.getInstance().setisReviewMode(this.reviewMode);
		getInstance().setNewTeacherReviewModeOn(reviewMode);
		
	}
	
	/**
	 * Reads the local field, unlike isReviewMode. The value stays in step with GlobalDataManager
	 * only while it is changed through setNewTeacherReviewModeOn or setReviewMode.
	 */
	public boolean isNewTeacherReviewModeOn() {
		return newTeacherReviewModeOn;
	}

	private boolean newTeacherReviewModeOn=false;

	public void setNewTeacherReviewModeOn(boolean newTeacherReviewModeOn) {
		this.newTeacherReviewModeOn = newTeacherReviewModeOn;
		GlobalDataManager.getInstance().setNewTeacherReviewModeOn(this.newTeacherReviewModeOn);
	}

	
	/**
	 * The answer flag is read from GlobalDataManager. The setter below writes both the local field
	 * and that shared copy.
	 */
	public boolean isCorrecAnswer() {
		return GlobalDataManager.getInstance().isCorrectAnswer();
	}

	public void setCorrecAnswer(boolean correctAnswer) {
		this.correctAnswer = correctAnswer;
		GlobalDataManager.getInstance().setCorrectAnswer(this.correctAnswer);
	}

	private boolean correctAnswer;
	
	
	private boolean isMediaOverlay;
	
	
	
	private String newEPubFixedBaseUrl;

	public String getNewEPubFixedBaseUrl() {
		return newEPubFixedBaseUrl;
	}

	public void setNewEPubFixedBaseUrl(String newEPubFixedBaseUrl) {
		this.newEPubFixedBaseUrl = newEPubFixedBaseUrl;
	}

	private String epubEncryptionType;
	public String getEpubEncryptionType() {
		return epubEncryptionType;
	}

	public void setEpubEncryptionType(String epubEncryptionType) {
		this.epubEncryptionType = epubEncryptionType;
	}

	private boolean epubEncryptionMode;
	public boolean isEpubEncryptionMode() {
		return epubEncryptionMode;
	}

	public void setEpubEncryptionMode(boolean epubEncryptionMode) {
		this.epubEncryptionMode = epubEncryptionMode;
	}

	private String currentFolioId;
	
	private int totalTimeSpent;
	private int calculatedAverageTime;
	private int numberOfCFIDRead;
	private boolean mobile=false;
	private int currentPageIndex ;

	/**
	 * Page indexes walked by mCurserPosition. addHistoryEntry and addDoubledHistoryEntry insert at
	 * cursor plus one, so entries after the cursor shift right instead of being dropped.
	 */
	private ArrayList<Integer> historyStack;

	private int historyPageIndex;
	private boolean fromUserTouch;
	private float minimumScale;
	private boolean pageTouched;
	private EBookType readerType;
	/**
	 * A list of batches: each setAllDeletedPenMarks call appends one whole list. destroy does not
	 * empty it.
	 */
	private ArrayList<ArrayList<PentoolVO>> allDeletedPenMarks;

	public boolean isPageInScroll() {
		return pageInScroll;
	}

	public void setPageInScroll(boolean pageInScroll) {
		this.pageInScroll = pageInScroll;
	}

	private boolean pageInScroll;
	
	
	public boolean isOnScrollCalled() {
		return onScrollCalled;
	}

	public void setOnScrollCalled(boolean onScrollCalled) {
		this.onScrollCalled = onScrollCalled;
	}

	private boolean onScrollCalled;
	public ArrayList<ArrayList<PentoolVO>> getAllDeletedPenMarks() {
		return allDeletedPenMarks;
	}

	/**
	 * Guarded with a null check. clearAllPentoolData below clears the same map without a check and
	 * relies on the constructor having allocated it.
	 */
	public void clearPenMarkerVO(){
		if(penMarkerVOMap!=null){
			if(!penMarkerVOMap.isEmpty())
				penMarkerVOMap.clear();
			
		}
	}

	public void clearAllPentoolData() {
		penMarkerVOMap.clear();
	}

	/**
	 * Despite its name, this appends currItem as one more batch and keeps the earlier ones. Two
	 * calls leave two inner lists.
	 */
	public void setAllDeletedPenMarks(ArrayList<PentoolVO> currItem) {
		this.allDeletedPenMarks.add(currItem);
	}

	private QuickAction activeProtractPopup1;
	private QuickAction activeProtractPopup2;

	
	private boolean prevClicked;
	private boolean protractorEnable;

	public boolean isProtractorEnable() {
		return protractorEnable;
	}

	public void setProtractorEnable(boolean protractorEnable) {
		this.protractorEnable = protractorEnable;
	}

	public boolean isPrevClicked() {
		return prevClicked;
	}

	public void setPrevClicked(boolean prevClicked) {
		this.prevClicked = prevClicked;
	}

	public QuickAction getActiveProtractPopup1() {
		return activeProtractPopup1;
	}

	public void setActiveProtractPopup1(QuickAction activeProtractPopup1) {
		this.activeProtractPopup1 = activeProtractPopup1;
	}

	public QuickAction getActiveProtractPopup2() {
		return activeProtractPopup2;
	}

	public void setActiveProtractPopup2(QuickAction activeProtractPopup2) {
		this.activeProtractPopup2 = activeProtractPopup2;
	}
	
	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	private String roleName;
	
	public boolean isClassAssociated() {
		// True when either the local flag or the GlobalDataManager flag is true. With the local
		// flag false and GlobalDataManager true, the result is true, so clearing only one side
		// does not make this false.
		return classAssociated || GlobalDataManager.getInstance().isClassAssociated();
	}

	public void setClassAssociated(boolean classAssociated) {
		this.classAssociated = classAssociated;
		GlobalDataManager.getInstance().setClassAssociated(this.classAssociated);
	}
	private boolean classAssociated;
	

	/**
	 * These sharing getters all read GlobalDataManager. Each setter stores its value in a local
	 * field and also forwards it, but the local copies are never read back.
	 */
	public boolean is_NoteStudentStudentEnable() {
		return GlobalDataManager.getInstance().is_NoteStudentStudentEnable();
	}

	public void set_NoteStudentStudentEnable(boolean _NoteStudentStudentEnable) {
		this.noteStudentStudentEnable = _NoteStudentStudentEnable;
		GlobalDataManager.getInstance().set_NoteStudentStudentEnable(_NoteStudentStudentEnable);
		
	}
	private boolean noteStudentStudentEnable; 

	public boolean is_isHighlightTeacherStudentEnable() {
		return GlobalDataManager.getInstance().is_isHighlightTeacherStudentEnable();
	}

	public void set_isHighlightTeacherStudentEnable(boolean _isHighlightTeacherStudentEnable) {
		this.highlightTeacherStudentEnable = _isHighlightTeacherStudentEnable;
		GlobalDataManager.getInstance().set_isHighlightTeacherStudentEnable(_isHighlightTeacherStudentEnable);
		
	}
	private boolean highlightTeacherStudentEnable; 
	
	
	public boolean is_isHighlightStudentStudentEnable() {
		return GlobalDataManager.getInstance().is_isHighlightStudentStudentEnable();
	}

	public void set_isHighlightStudentStudentEnable(boolean _isHighlightStudentStudentEnable) {
		this.highlightStudentStudentEnable = _isHighlightStudentStudentEnable;
		GlobalDataManager.getInstance().set_isHighlightStudentStudentEnable(_isHighlightStudentStudentEnable);
		
	}
	private boolean highlightStudentStudentEnable; 
	public boolean is_isNoteTeacherStudentEnable() {
		return GlobalDataManager.getInstance().is_isNoteTeacherStudentEnable();
	}

	public void set_isNoteTeacherStudentEnable(boolean _isNoteTeacherStudentEnable) {
		this.noteTeacherStudentEnable = _isNoteTeacherStudentEnable;
		GlobalDataManager.getInstance().set_isNoteTeacherStudentEnable(_isNoteTeacherStudentEnable);
		
	}
	
	private boolean noteTeacherStudentEnable; 
	
	private String currentBookISBN;
	private boolean seriesTitleChecked;
	
	private boolean isbnChecked;
	private boolean categoryChecked;
	private boolean subjectChecked;
	private boolean bookContentChecked;
	private boolean authorChecked;
	private boolean publisherChecked;
	private boolean bookTitleChecked;
	/**
	 * Stored by reference through setUserDataMap and handed out as the same object, so edits made
	 * by a caller are visible to every other caller.
	 */
	private HashMap<String, UserPageVO> userHashmap;

	public String getCurrentBookISBN() {
		return currentBookISBN;
	}

	public void setCurrentBookISBN(String currentBookISBN) {
		this.currentBookISBN = currentBookISBN;
	}

	public HashMap<String, UserPageVO> getUserHashmap() {
		return userHashmap;
	}

	public void setUserDataMap(HashMap<String, UserPageVO> userHashmap) {
		this.userHashmap = userHashmap;
	}
	
	private boolean anyStudentHvPermissionToShareData ;
	private ArrayList<IUser> selectedClassStudentList;
	
	
	private String userType = "";
	private boolean teacherExclusive;
	private boolean tampered;

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public boolean isTeacherExclusive() {
		return teacherExclusive;
	}

	public void setTeacherExclusive(boolean teacherExclusive) {
		this.teacherExclusive = teacherExclusive;
	}

	public boolean isTampered() {
		return tampered;
	}

	public boolean mIsVideoMarkupClicked;
	
	private boolean firstLaunch;
	private boolean bookLastVisitedSuccess;
	private boolean lastVisited;
	private String clientUserType;
	public boolean setFlingEnabled;

	/**
	 * Pass-throughs only. Nothing is kept here, and the setter hands a single PentoolVO to
	 * GlobalDataManager, which decides how it is stored.
	 */
	public ArrayList<PentoolVO> getTeacherReviewNewlyAddedPentoolVos() {
		return GlobalDataManager.getInstance().getTeacherReviewNewlyAddedPentoolVos();
	}

	public void setTeacherReviewNewlyAddedPentoolVos(
			PentoolVO pentoolVO) {
		GlobalDataManager.getInstance().setTeacherReviewNewlyAddedPentoolVos(pentoolVO);
	}

	/**
	 * Boxed Boolean, started at TRUE by the constructor. A caller may store null through
	 * setisHighlightEnable, and isHighlightEnable returns the boxed value unchanged.
	 */
	private Boolean highlightEnable;
	public int getCurrentChapterPageNo() {
		return currentChapterPageNo;
	}

	public void setPageNoCurrentChapter(int pageNoCurrentChapter) {
		this.currentChapterPageNo = pageNoCurrentChapter;
	}

	private int currentChapterPageNo;
	public int getCurrentChapterTotalPages() {
		return currentChapterTotalPages;
	}

	public void setTotalPagesCurrentChapter(int totalPagesCurrentChapter) {
		this.currentChapterTotalPages = totalPagesCurrentChapter;
	}

	private int currentChapterTotalPages;
	public boolean isPageHistoryRequired() {
		return pageHistoryRequired;
	}

	/**
	 * Ordered page numbers visited, with consecutive repeats skipped by updateHistory.
	 * historyCount indexes into it for getNextPage and getPreviousPage.
	 */
	private LinkedList<Integer> pageHistory;
	/**
	 * Only removeBackHistory touches it here. Callers fill it through the live list returned by
	 * getBackHistory.
	 */
	private LinkedList<Integer> backHistory;

	public LinkedList<Integer> getBackHistory() {
		return backHistory;
	}

	/**
	 * Removes the first occurrence of pageno unless pageno is the last entry or is absent.
	 * Integer.valueOf makes remove match by value instead of treating pageno as an index. With [4,
	 * 9, 12], removing 4 leaves [9, 12]; with [4, 9, 4], removing 4 changes nothing because 4 is
	 * last.
	 */
	public void removeBackHistory(int pageno) {
		if (backHistory.size()>0 && backHistory.getLast() != pageno && backHistory.contains(pageno)) {
			backHistory.remove(Integer.valueOf(pageno));
		}
	}
		
   /**
    * Appends pageno unless it repeats the last entry, then sets historyCount to the list size.
    * Trace from a fresh instance: 3 gives [3] with the count still -1 because of the early return;
    * 7 gives [3, 7] and count 2; 7 again leaves [3, 7] and count 2.
    */
   public void updateHistory(int pageno) {
		if(pageHistory.size()==0 ){
			pageHistory.add(pageno);
			return;
		}
		if(pageHistory.size()>0 && pageHistory.getLast()!=pageno){
			pageHistory.add(pageno);
		}
		// The count becomes one past the last index. getPreviousPage treats count equal to size as
		// "at the newest page" and steps back once before reading.
		if(pageHistory.size()>=1)
			historyCount =pageHistory.size();
	}
   
   /**
    * Moves the pageHistory cursor back by one with no lower bound. Values below 1 make
    * getPreviousPage return -1 through its first range read.
    */
   public void updateBackHistory() {
	   
			historyCount--;
		
	}
	
	/**
	 * Cursor into pageHistory. It starts at -1 from the constructor and is set to the list size by
	 * updateHistory.
	 */
	private int historyCount ;

	public int getHistoryCount() {
		return historyCount;
	}

	public void setHistoryCount(int historyCount) {
		this.historyCount = historyCount;
	}

	/**
	 * Increments historyCount and returns pageHistory.get(historyCount). When the new count would
	 * reach the size, -1 is returned and the count is not moved. When the count was already past
	 * the size, 0 is returned and the count is not moved. With [3, 7, 9]: count 1 returns 9 and
	 * leaves 2, count 2 returns -1 and leaves 2, count 3 returns -1 and leaves 3, and count 4
	 * returns 0.
	 */
	public int getNextPage() {
		int nextPage = -1;
		try {
			if (historyCount <= pageHistory.size()) {
				if (historyCount + 1 < pageHistory.size()) {
					historyCount++;
				} else {
					return nextPage;
				}
				return historyCount > -1 && historyCount < pageHistory.size() ? pageHistory.get(historyCount) : nextPage;
			}
			nextPage = 0;
		} catch (Exception e) {
		}
		return nextPage;
	}

	public int getPreviousPage() {
		int previousPage = -1;
		int fallbackPage;
		try {
			// Reading index historyCount minus 1 first acts as the range check. With count 0 or
			// -1, or a count past size, the read throws and -1 is returned before the cursor is
			// touched.
			fallbackPage = pageHistory.get(historyCount - 1);
		} catch (Exception e) {
			return previousPage;
		}
		try {
			if (historyCount > -1 && historyCount <= pageHistory.size()) {
				// Only when the count sits at size is it stepped back. With [3, 7, 9] and count 3,
				// the fallback is 9, the count drops to 2 and 7 is returned. A second call with
				// count 2 returns 7 again and leaves the count at 2.
				if (historyCount == pageHistory.size()) {
					historyCount--;
				}
				previousPage = pageHistory.get(historyCount - 1);
			}
			return previousPage;
		} catch (Exception e) {
			// Reached when the second read fails after the step back. With [5] and count 1, the
			// fallback is 5, the count drops to 0, reading index -1 throws, and 5 is returned with
			// the count left at 0.
			return fallbackPage;
		}
	}

	public void setIspageHistoryRequired(boolean pageHistoryRequired) {
		this.pageHistoryRequired = pageHistoryRequired;
	}

	private boolean pageHistoryRequired;
	private String bookPath;
	private String scrollX;
	/**
	 * Starts true, both here and in the constructor, and changes only through setSecurityEnabled.
	 */
	private boolean securityEnabled = true;
	public boolean isSecurityEnabled() {
		return securityEnabled;
	}

	public void setSecurityEnabled(boolean securityEnabled) {
		this.securityEnabled = securityEnabled;
	}

	private String baseUrlReflowableEpub;
	private String packageName ="com.rentalio.kitaboo.cloudreader";
	private String mediaClassNameWithPackage="com.rentalio.kitaboocloud.kitaboosdkrenderer.AudioBookActivity";
	/**
	 * Both positions start at -1, here and in the constructor, and keep whatever their setters
	 * store afterwards.
	 */
	private int currentAudioPosition =-1;
	private long currentVideoPosition =-1;
	
	public long getCurrentVideoPosition() {
		return currentVideoPosition;
	}

	public void setCurrentVideoPosition(long currentVideoPosition) {
		this.currentVideoPosition = currentVideoPosition;
	}

	public long getTocSelectLinkId() {
		return tocSelectLinkId;
	}

	public void setTocSelectLinkId(long tocSelectLinkId) {
		this.tocSelectLinkId = tocSelectLinkId;
	}

	public int getCurrentAudioPosition() {
		return currentAudioPosition;
	}

	public void setCurrentAudioPosition(int currentAudioPosistion) {
		this.currentAudioPosition = currentAudioPosistion;
	}

	private  int innerheight;
	private  float currentScale;
	private  int innerwidth;
	private boolean isAudioPlaying=false;
	/**
	 * Public field written by setGetLocalBookData. getGetLocalBookData and getPageCollection read
	 * GlobalDataManager's copy rather than this field.
	 */
	public KitabooFixedBook getLocalBookData;
	private  boolean virtualPageCountEnable=true;
	private boolean navigationModeActivate = true;
	
	public boolean isNavigationModeActivate() {
		return navigationModeActivate;
	}

	public void setNavigationModeActivate(boolean navigationModeActivate) {
		this.navigationModeActivate = navigationModeActivate;
	}

	
	public boolean isVirtualPageCountEnable() {
		return virtualPageCountEnable;
	}

	public void setVirtualPageCountEnable(boolean virtualPageCountEnable) {
		this.virtualPageCountEnable = virtualPageCountEnable;
	}

	private int searchIndex=0;
	private int searchIndexEpub=0;
	private int searchSequentialIndexEpub=0;
	private ArrayList<SearchItemVO> searchAllData;

	
	private  String mathKeyboardEnable;

	public void setMathkeyboardenable(String mathkeyboardenable) {
		
		this.mathKeyboardEnable = mathkeyboardenable;
	}

	public String getIsMathkeyboardenable() {
		
		return mathKeyboardEnable;
	}

	/**
	 * Returns the local field. getIsEncrypt instead reads the AppSession book settings, and
	 * setIsEncrypt writes both.
	 */
	public boolean isEncrypt() {
		return encrypt;
	}

	public boolean getIsEncrypt() {
		return AppSession.getInstance().getBookSettings().isEncrypt();
	}

	public void setIsEncrypt(boolean encrypt) {
			this.encrypt = encrypt;
			AppSession.getInstance().getBookSettings().setEncrypt(encrypt);
	}
	
	private  boolean encrypt;

	/**
	 * Both getters read AppSession book data on every call, with nothing cached here, so they
	 * follow whatever book AppSession currently holds.
	 */
	public int getChapterID() {
		return AppSession.getInstance().getBookData().getChapterID();
	}

	public String getmBookMarkPath() {
		return AppSession.getInstance().getBookData().getBookmarkPath();
	}

	/**
	 * Allocated at declaration and never replaced. Callers add files through getDecrFileList, and
	 * destroy does not clear it.
	 */
	private ArrayList<File> decrFileList  = new ArrayList<File>();
	private ArrayList<LinkVO> bookMpoList ;
	private ArrayList<String> bookMPOFolioList ;
	
	private ArrayList<LinkVideoView> clickedMPOList ;
	private ArrayList<LinkVideoView> clickedAudioSyncList ;
	private LinkVO lastClickedLinkVo;

	/**
	 * Reads the shared copy in GlobalDataManager. The setter below stores the link locally and
	 * forwards it there.
	 */
	public LinkVO getmLastClickedLinkVo() {
		return GlobalDataManager.getInstance().getLastClickedLinkVo();
	}

	public void setmLastClickedLinkVo(LinkVO linkVo) {
		this.lastClickedLinkVo = linkVo;
		GlobalDataManager.getInstance().setLastClickedLinkVo(linkVo);
	}

	private  View currentMPOLinkView ;
	private  boolean clearAllClicked=false; 
	private  boolean clearAllWaitReq=false; 
	private int searchPageWiseIterationPosition = 0;

	public boolean isClearAllClicked() {
		return clearAllClicked;
	}

	public void setClearAllClicked(boolean clearAllClicked) {
		this.clearAllClicked = clearAllClicked;
	}

	public boolean isClearAllWaitReq() {
		return clearAllWaitReq;
	}

	public void setClearAllWaitReq(boolean clearAllWaitReq) {
		this.clearAllWaitReq = clearAllWaitReq;
	}

	public boolean isLinkedClicked() {
		return linkClicked;
	}

	public void setLinkClicked(boolean linkClicked) {
		this.linkClicked = linkClicked;
	}

	private boolean linkClicked;
	
	public int getSearchPageWiseIterationPosition() {
		return searchPageWiseIterationPosition;
	}

	public void setSearchPageWiseIterationPosition(
			int searchPageWiseIterationPosition) {
		this.searchPageWiseIterationPosition = searchPageWiseIterationPosition;
	}

	private int currentPositionOfPageSearchData;
	private  ArrayList<SearchItemVO> searchData = null; 
	private  HashMap<String, SearchItemVO> searchMap = null;
	
	private String activeMPOToolTip; 
	
	public String getActiveMPOToolTip() {
		return activeMPOToolTip;
	}

	public void setActiveMPOToolTip(String activeMPOToolTip) {
		this.activeMPOToolTip = activeMPOToolTip;
	}

	public LinkVO getCurrentMPOLinkVO() {
		return currentMPOLinkVO;
	}

	public void setCurrentMPOLinkVO(LinkVO currentMPOLinkVO) {
		this.currentMPOLinkVO = currentMPOLinkVO;
	}

	private LinkVO currentMPOLinkVO ;

	public  View getCurrentMPOLinkView() {
		return currentMPOLinkView;
	}

	public  void setCurrentMPOLinkView(View currMPOLinkView) {
		this.currentMPOLinkView = currMPOLinkView;
	}



	public ArrayList<LinkVO> getBookMpoList() {
		return bookMpoList;
	}

	/**
	 * Created on first request, so callers always receive a list they can add to.
	 * clickedAudioSyncList below follows the same pattern.
	 */
	public ArrayList<LinkVideoView> getClickedMPOList() {
		if(clickedMPOList==null)clickedMPOList  = new ArrayList<LinkVideoView>();
			return clickedMPOList;
	}
	public ArrayList<LinkVideoView> getClickedAudioSyncList() {
		if(clickedAudioSyncList==null)clickedAudioSyncList  = new ArrayList<LinkVideoView>();
		return clickedAudioSyncList;
} 

	public void setBookMpoList(ArrayList<LinkVO> bookMpoList) {
		this.bookMpoList = bookMpoList;
	}
	
	public ArrayList<String> getBookMPOFolioList() {
		return bookMPOFolioList;
	}

	public void setBookMPOFolioList(ArrayList<String> bookMpoFolioList) {
		this.bookMPOFolioList = bookMpoFolioList;
	}
	/**
	 * Public counter of audio links played on the current page. It is changed by
	 * setCurrentPageAudioPlayedLinkCount, and callers may also write the field directly.
	 */
	public  int mCurrentPageAudioPlayedLinkCount=0;
	private  ArrayList<LinkVO> mCurrentPageAudioLinkList;                                        
	public ArrayList<LinkVO> getCurrentPageAudioLinkList() {
		return mCurrentPageAudioLinkList;
	}
	
	public int getCurrentPageAudioPlayedLinkCount() {
		return mCurrentPageAudioPlayedLinkCount;
	}

	/**
	 * true adds one and false resets to zero. Starting at 0, two calls with true and then one with
	 * false give 1, 2 and then 0.
	 */
	public void setCurrentPageAudioPlayedLinkCount(boolean shouldIncrement) {
		if(shouldIncrement)
			this.mCurrentPageAudioPlayedLinkCount = mCurrentPageAudioPlayedLinkCount+1;
		else 
			this.mCurrentPageAudioPlayedLinkCount = 0;
	}

	/**
	 * Stores into currentPageAudioSyncList, the list returned by getCurrentPageAudioSyncList.
	 * getCurrentPageAudioLinkList reads a separate list that has no setter here.
	 */
	public void setCurrentPageAudioSyncList(ArrayList<LinkVO> mCurrentPageAudioLinkList) {
		this.currentPageAudioSyncList = mCurrentPageAudioLinkList;
	}
	 private float parentTouchEventX;
	 private float parentTouchEventY;

	 private String reflowableEpubDirection;
	 private String bookTitle="";
	 private String bookCreator;
	 private long tocSelectLinkId=0;
	 private boolean historyNavigationRecordRequired=true;
	 private boolean autoPlay=false;
	 private boolean autoFling=false;
	 public boolean isAutoPlay() {
		return autoPlay;
	}

	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	public boolean isAutoFling() {
		return autoFling;
	}

	public void setAutoFling(boolean autoFling) {
		this.autoFling = autoFling;
	}

	public String getBookCreator() {
		return bookCreator;
	}

	public void setBookCreator(String bookCreator) {
		this.bookCreator = bookCreator;
	}

	 private ArrayList<LinkVO> currentPageMpoList;
	public ArrayList<LinkVO> getCurrentPageMpoList() {
		return currentPageMpoList;
	}

	public void setCurrentPageMpoList(ArrayList<LinkVO> currentPageMpoList) {
		this.currentPageMpoList = currentPageMpoList;
	}

	public void setCurrentFolioId(String currentFolioId) {
		this.currentFolioId = currentFolioId;
	}

	public void setTampered(boolean tampered) {
		this.tampered = tampered;
	}

	private boolean elasticSearchActive;
	private boolean doneClicked;
	/**
	 * Reads the local field, while the setter also forwards the value to GlobalDataManager.
	 */
	public boolean isElasticSearchActive() {
		return elasticSearchActive;
	}

	public void setElasticSearchActive(boolean elasticSearchActive) {
		this.elasticSearchActive = elasticSearchActive;
		GlobalDataManager.getInstance().setElasticSearchActive(elasticSearchActive);
	}
	


	

	private boolean readAloudModeReqOnNavigation;
	private boolean immesiveClicked;
	private boolean configchanged=false;

	/**
	 * Upper bound for the doubled indexes in addDoubledHistoryEntry. It stays 0 until
	 * setPagecollsize is called.
	 */
	private int pagecollsize=0;

	/**
	 * Stores the thumbnail list read back by getmThumbnailColl. The separate thumnailPage list is
	 * not involved.
	 */
	public void setPagecoll(ArrayList<ThumbnailVO> pagecoll) {
		this.thumbnailColl = pagecoll;
	}

	private  ArrayList<ThumbnailVO> thumbnailColl;

	public ArrayList<ThumbnailVO> getmThumbnailColl() {
		return thumbnailColl;
	}

	public int getPagehistoryorientation() {
		return pagehistoryorientation;
	}

	public void setPagehistoryorientation(int pagehistoryorientation) {
		this.pagehistoryorientation = pagehistoryorientation;
	}

	public int getPagecollsize() {
		return pagecollsize;
	}

	public void setPagecollsize(int pagecollsize) {
		this.pagecollsize = pagecollsize;
	}


	private boolean pageThumbPressed=false;

	private IClass classObj;
	public boolean isStickyNoteDoublePageMoveEnable() {
		return stickyNoteDoublePageMoveEnable;
	}

	public void setIsStickyNoteDoublePageMoveEnable(
			boolean stickyNoteDoublePageMoveEnable) {
		this.stickyNoteDoublePageMoveEnable = stickyNoteDoublePageMoveEnable;
	}

	private boolean stickyNoteDoublePageMoveEnable;
	
	public IClass getClassObj() {
		return classObj;
	}

	
	public void setClassObj(IClass classObj) {
		this.classObj = classObj;
	}

	public  void setInnerheight(int innerheight) {
		this.innerheight = innerheight;
	}
	

	public  void setInnerwidth(int innerwidth) {
		this.innerwidth = innerwidth;
	}

	public int getInnerheight() {
		return innerheight;
	}

	public int getInnerwidth() {
		return innerwidth;
	}


	private float xpos;

	private float rightBottomScale;
	private float topLeftScale;
	private Boolean animationBottomCloseEnable;

	public float getRightBottomScale() {
		return rightBottomScale;
	}

	public void setRightBottomScale(float rightBottomScale) {
		this.rightBottomScale = rightBottomScale;
	}

	public float getTopLeftScale() {
		return topLeftScale;
	}

	public void setTopLeftScale(float topLeftScale) {
		this.topLeftScale = topLeftScale;
	}
	
	public float getmXpos() {
		return xpos;
	}

	public void setmXpos(float xpos) {
		this.xpos = xpos;
	}

	public void setInternalResources(ArrayList<UserChapterVO> internalResources) {
		this.internalResources = internalResources;
		
	}

	public ArrayList<UserChapterVO> getInternalResources() {
		return internalResources;
	}

	private ArrayList<UserChapterVO> internalResources;
	private ArrayList<TableOfExternalResourcesVo> externalResourcesCollection;

	public ArrayList<TableOfExternalResourcesVo> getExternalResourcesCollection() {
		return externalResourcesCollection;
	}

	public void setExternalResourcesCollection(ArrayList<TableOfExternalResourcesVo> externalResourcesCollection) {
		this.externalResourcesCollection = externalResourcesCollection;
	}
	
	private ParentPageScrollSeekbarView parentpageScrollSeekbarView;


	
	public boolean ismIsVideoMarkupClicked() {
		return mIsVideoMarkupClicked;
	}

	public void setmIsVideoMarkupClicked(boolean mIsVideoMarkupClicked) {
		this.mIsVideoMarkupClicked = mIsVideoMarkupClicked;
	}
	/**
	 * Private, so getInstance is the only way to create the object. It allocates the maps and
	 * lists that later getters and setters use without null checks. searchData and searchAllData
	 * are set to null first and then reach their null checks, which give them fresh lists.
	 */
	private SDKManager(){
		highlightEnable = Boolean.TRUE;
		xpos = 1.0f;
		navigationModeActivate= true;
		currentPositionOfPageSearchData = -1;
		bookmarkIconColor = "";
		defaultBookmarkIconColor = "";
		clearAllClicked=false;
		clearAllWaitReq=false;
		searchPageWiseIterationPosition = 0;
		searchData = null;
		searchMap = null;
		searchIndexEpub = 0;
		searchSequentialIndexEpub = 0;
		searchAllData = null;
		mCurrentPageAudioPlayedLinkCount=0;
		tocSelectLinkId=0;
		autoPlay=false;
		newTeacherReviewModeOn=false;
		audioIconClicked=false;
		isAudioPlaying=false;
		pageMode=0;
		bookmarkEnable = Boolean.TRUE;
		anyStudentHvPermissionToShareData=false;
		mathKeyboardEnable="";
		currentChapterPageNo=0;
		currentChapterTotalPages=0;
		pageHistoryPosition =0;
		pageHistoryRequired=false;
		pageThumbPressed=false;
		// -1 puts the pageHistory cursor before the first entry until updateHistory sets it.
		historyCount = -1;
		currentPageIndex = -1;
		searchedWordLength=0;
		isMediaOverlay =false;
		wordId ="";
		lastWordId="";
		lastAudioSrc="";
		audioSyncCount =0;
		audioSyncSrcCount=0;
		lastAudioSpeed =1.0f;
		allAudioWord ="";
		dummyAudioWord="";
		currentBookPageNumber=0;
		currentChapterPlaying="";
		readFirstElementReq=true;
		isAllFileLoadedForAudioSync=false;
		lastElement="";
		mIsVideoMarkupClicked=false;
		animationBottomCloseEnable = Boolean.FALSE;
		innerheight=0;
		innerwidth=0;
		securityEnabled = true;
		virtualPageCountEnable= true;
		packageName= "com.rentalio.kitaboo.cloudreader";
		mediaClassNameWithPackage="com.rentalio.kitaboocloud.kitaboosdkrenderer.AudioBookActivity";
		lastAudioSound=0;
		bookTitle="";
		listOrder = "date";
		enableJumptobookInLoad=false;
		isTextBoxShowing=false;
		isEmptyBoxShowing=false;
		isTextBoxButtonsShowing=false;
		annotationTextColor="#000000";
		currentAudioPosition =-1;
		currentVideoPosition =-1;
		// destroy sets this to null; getListOfOpenMarkupIDs builds a new one on the next request.
		listOfOpenMarkupIDs = new ArraySet<Long>();
		highlightVOMap = new HashMap<String, ArrayList<HighlightVO>>();
		allDeletedPenMarks=new ArrayList<ArrayList<PentoolVO>>();
		annotationsVOMap = new HashMap<String, ArrayList<CustomAnnotationsVO>>();
		bookmarkByPage = new HashMap<Integer, ArrayList<BookMarkVO>>();
		historyStack=new ArrayList<Integer>();
		penMarkerVOMap=new HashMap<String, ArrayList<PentoolVO>>();
		protractorDataMap=new HashMap<String, ArrayList<PentoolVO>>();
		newlyAddedPenMarkersMap=new HashMap<Integer, ArrayList<PentoolVO>>();
		markupsVOMap=new HashMap<String, ArrayList<LinkVO>>();
		loadedFileMap=new HashMap<String, String>();

		annotationViewMap = new LinkedHashMap<String, ScalableEditText>();
		annotationList = new ArrayList<ScalableEditText>();
		annotationVOByFolioID= new LinkedHashMap<String, ArrayList<ScalableEditText>>();
		
		// The cursor is static, so creating the instance also resets any cursor left over from
		// earlier.
		mCurserPosition =-1;
		listOfBookMarkByFolio=new HashMap<String, ArrayList<BookMarkVO>>();
		textAnnotationDeleteButton = new HashMap<String, CustomFloatingActionButton>();
		
		
		if(searchData == null)
			searchData = new ArrayList<SearchItemVO>();
		if(searchAllData == null)
			searchAllData = new ArrayList<SearchItemVO>();
		
		mCurrentPageAudioLinkList = new ArrayList<LinkVO>();
		currentPageAudioSyncList = new ArrayList<LinkVO>();
		
		 maptocdata= new HashMap<String,TableOfContentVO>();
		 // Insertion-ordered maps, so iterating the title and page-list maps follows the order
		 // entries were added.
		 tocChapterTitleMap = new LinkedHashMap<String,String>();
		 tocPageListMap = new LinkedHashMap<String,String>();
		 chapMap = new HashMap<String, String>();
		 baseUrlMap = new HashMap<String,String>();
		 baseUrlChapter= new HashMap<String, String>();
		 pageCountDetails = new HashMap<String,Integer>();
		 parseWebview = new HashMap<String,AudioBookMarksAdapterBinding>();
		 manifestIDsMap = new HashMap<String,String>();
		 manifestIDsList = new ArrayList<BookVO.Manifest>();
		 thumnailPage = new ArrayList<ThumbListVO>();
		 pageHistory = new LinkedList<Integer>();
		 backHistory = new LinkedList<Integer>();
		 updatedPageHeightVert =new LinkedHashMap<String, Float>();
		 updatedPageHeightHorizontal=new LinkedHashMap<String, Float>();
		
		 currentPageAudioSyncList = new ArrayList<LinkVO>();
		 
			 maptocdata= new HashMap<String,TableOfContentVO>();
			 chapMap = new HashMap<String, String>();
			 baseUrlMap = new HashMap<String,String>();
			 baseUrlChapter= new HashMap<String, String>();
			 pageCountDetails = new HashMap<String,Integer>();
			 parseWebview = new HashMap<String,AudioBookMarksAdapterBinding>();
			 manifestIDsMap = new HashMap<String,String>();
			 manifestIDsList = new ArrayList<BookVO.Manifest>();
			 mediaOverlayMap= new HashMap<String, BookVO.Manifest>();
			 audioVOS = new LinkedList<AudioVO>();
			 audioSyncWordInfosList = new LinkedList<AudioSyncWordInfo>();
			 audioSyncSrcMap = new HashMap<String, LinkedList<AudioSyncWordInfo>>();
			 allaudioSrcList = new LinkedList<String>();
			 webviewMap = new HashMap<String,Boolean>();
			 webviewList = new ArrayList<String>();
			 searchMap = new HashMap<String, SearchItemVO>();
	}
	
	public ArrayList<LinkVO> getCurrentPageAudioSyncList() {
		return currentPageAudioSyncList;
	}

	public Boolean isAnimationBottomCloseEnable() {
		return animationBottomCloseEnable;
	}

	/**
	 * Setter for a boxed flag that the constructor starts at FALSE. A null stored here comes back
	 * as null from isAnimationBottomCloseEnable.
	 */
	public void animationBottomCloseEnable(Boolean value) {
		this.animationBottomCloseEnable = value;
	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 * destroy clears contents but leaves this reference in place.
	 */
	public static SDKManager getInstance(){
		if(instance == null)
			instance = new SDKManager();
		return instance;
	}

	
	
	public void broadcastRefresh() {
		GlobalDataManager.getInstance().broadcastRefresh();
	}

	/**
	 * A single listener: setConfigCallback replaces any previous one, and callOnConfigChanged does
	 * nothing while none is set.
	 */
	private HighlightListener configCallback;

	public void setConfigCallback(HighlightListener configCallback) {
		this.configCallback = configCallback;
	}

	public void callOnConfigChanged() {
		if (configCallback != null) {
			configCallback.onConfigChanged();
		}
	}
	
	public int getPageIndexforAudioSync() {
		return pageIndexForAudioSync;
	}
	public void setPageIndexforAudioSync(int pageIndexforAudioSync) {
		this.pageIndexForAudioSync = pageIndexforAudioSync;
	}

	public boolean isAutoScrollPageForAudioSync() {
		return autoScrollPageForAudioSync;
	}

	public void setAutoScrollPageForAudioSync(boolean autoScrollPageForAudioSync) {
		this.autoScrollPageForAudioSync = autoScrollPageForAudioSync;
	}

	private int pageIndexForAudioSync;
	private boolean autoScrollPageForAudioSync;

	private boolean lastSwipeAudioInProgress;

	public boolean isLastSwipeAudioInProgress() {
		return lastSwipeAudioInProgress;
	}

	public void setLastSwipeAudioInProgress(boolean lastSwipeAudioInProgress) {
		this.lastSwipeAudioInProgress = lastSwipeAudioInProgress;
	}

   /**
    * Reads linkClick, which is separate from the linkClicked flag behind isLinkedClicked and
    * setLinkClicked.
    */
   public boolean onLinkClick(){
		return linkClick ;
	}
	public void setOnLinkClick(boolean linkClick){
		this. linkClick=linkClick ;
	}

 private boolean audioElementState;
 private boolean linkClick;
  
	public  boolean getAudioElementState() {
		return audioElementState;
	}

	public  void setAudioElemntState(boolean audioElementState) {
		this.audioElementState = audioElementState;
	}
	
	
	/**
	 * Highlight lists keyed by folio id. Entries are whole lists stored by reference.
	 */
	private HashMap<String, ArrayList<HighlightVO>> highlightVOMap;
	private ArrayList<String> activeLandscapePages;
	
	
	public ArrayList<String> getActiveLandscapePages() {
		return activeLandscapePages;
	}

	public void setActiveLandscapePages(ArrayList<String> activeLandscapePages) {
		this.activeLandscapePages = activeLandscapePages;
	}

	/**
	 * Returns null for a folio id that has never been stored.
	 */
	public ArrayList<HighlightVO> getAllHighlightVO(String folioId) {
		return highlightVOMap.get(folioId);
	}

	public void setAllHighlightVO(String folioId, ArrayList<HighlightVO> allHighlightVO) {
		this.highlightVOMap.put(folioId, allHighlightVO);
	}
	/**
	 * Empties the stored list in place, so anyone holding that list sees it empty, and the entry
	 * stays in the map. A list must already be stored for folioId, because the result of get is
	 * used directly. The return value is always null.
	 */
	public ArrayList<HighlightVO> clearHighlightVO(String folioId) {
				highlightVOMap.get(folioId).clear();
		return null;
	}
	
	private HashMap<String, ArrayList<CustomAnnotationsVO>> annotationsVOMap;
	public ArrayList<CustomAnnotationsVO> getAllAnnotationsVO(String folioId) {
		return annotationsVOMap.get(folioId);
	}

	public void setAllAnnotationsVO(String folioId, ArrayList<CustomAnnotationsVO> annotationsVO) {
		this.annotationsVOMap.put(folioId,annotationsVO);
	}
	
	/**
	 * Works like clearHighlightVO: it empties the stored annotation list in place, needs an
	 * existing entry for folioId, and returns null.
	 */
	public ArrayList<CustomAnnotationsVO> clearAnnotationsVO(String folioId) {
		annotationsVOMap.get(folioId).clear();
		return null;
	}

	private HashMap<String, ArrayList<PentoolVO>> penMarkerVOMap;
	
	public ArrayList<PentoolVO> getAllPenMarkerVO(String folioId) {
		return penMarkerVOMap.get(folioId);
	}

	public void setAllPenMarkerVO(String folioId, ArrayList<PentoolVO> allPenMarkerVO) {
		this.penMarkerVOMap.put(folioId, allPenMarkerVO);
	}
	
	/**
	 * Protractor data per folio id, stored and returned as whole lists by reference.
	 */
	private HashMap<String, ArrayList<PentoolVO>> protractorDataMap;
	public ArrayList<PentoolVO> getAllProtractorData(String folioId) {
		return protractorDataMap.get(folioId);
	}

	public void setAllProtractorData(String folioId,ArrayList<PentoolVO> protractorDataList) {
		this.protractorDataMap.put(folioId, protractorDataList);
	}

	private HashMap<String, String> loadedFileMap;
	 
	public HashMap<String, String> getLoadedFileMap() {
		return loadedFileMap;
	}

	/**
	 * Adds or replaces one entry. Calling again with the same fileName overwrites the earlier
	 * schemaPath.
	 */
	public void setLoadedFileMap(String fileName, String schemaPath) {
		this.loadedFileMap.put(fileName, schemaPath);
	}

	private HashMap<String, ArrayList<LinkVO>> markupsVOMap;
	 

	public ArrayList<LinkVO> getAllMarkupsVO(String folioId) {
		return markupsVOMap.get(folioId);
	}

	public void setAllMarkupsVO(String key, ArrayList<LinkVO> linkVo) {
		this.markupsVOMap.put(key, linkVo);
	}

	/**
	 * Keyed by integer page number, unlike the folio-keyed maps, and not emptied by destroy.
	 */
	private HashMap<Integer, ArrayList<PentoolVO>> newlyAddedPenMarkersMap;
	
	
	public ArrayList<PentoolVO> getNewlyAddedPenMarkersList(int pageNumber) {
		return newlyAddedPenMarkersMap.get(pageNumber);
	}

	/**
	 * Appends data to the list for pageNumber, creating the list on first use, then hands the
	 * whole list to GlobalDataManager. Adding two markers for page 3 passes a one-item list and
	 * then a two-item list.
	 */
	public void setNewlyAddedPenMarkersList(int pageNumber,PentoolVO data) {
		
		ArrayList<PentoolVO> list=null;
		if(newlyAddedPenMarkersMap.containsKey(pageNumber))
		{
			list=getNewlyAddedPenMarkersList(pageNumber);
			list.add(data);
			// Puts back the same list object taken from the map, so the entry is unchanged apart
			// from the appended item.
			newlyAddedPenMarkersMap.put(pageNumber, list);
		}
		else
		{
			list=new ArrayList<PentoolVO>();
			list.add(data);
			newlyAddedPenMarkersMap.put(pageNumber, list);
		}
		
		GlobalDataManager.getInstance().setNewlyAddedPenMarkersList(pageNumber,list);

		
	}

	
	
	

	private String wordId ="";
	private String lastWordId="";
	public String lastAudioSrc="";
	
	public String getWordId() {
		return wordId;
	}
	public void setWordId(String wordId) {
		this.wordId = wordId;
	}

	public String getLastElement() {
		return lastElement;
	}
	public void setlastElement(String lastElement) {
		this.lastElement = lastElement;
	}

	public String getLastWordId() {
		return lastWordId;
	}
	public void setLastWordId(String lastWordId) {
		this.lastWordId = lastWordId;
	}

	public String getLastAudioSrc() {
		return lastAudioSrc;
	}
	public void setLastAudioSrc(String lastAudioSrc) {
		this.lastAudioSrc = lastAudioSrc;
	}
	/**
	 * Counters and speed for audio sync. Speed starts at 1.0 and the counts at 0, both here and in
	 * the constructor.
	 */
	private int audioSyncCount =0;
	private int audioSyncSrcCount=0;
	private float lastAudioSpeed =1.0f;

	public int getLastAudioSound() {
		return lastAudioSound;
	}
	public void setLastAudioSound(int lastAudioSound) {
		this.lastAudioSound = lastAudioSound;
	}
	private int lastAudioSound=0;

	public int getAudioSyncCount() {
		return audioSyncCount;
	}

	public void setAudioSyncCount(int audioSyncCount) {
		this.audioSyncCount = audioSyncCount;
	}

	public int getAudioSyncSrcCount() {
		return audioSyncSrcCount;
	}

	public void setAudioSyncSrcCount(int audioSyncSrcCount) {
		this.audioSyncSrcCount = audioSyncSrcCount;
	}

	public float getLastAudioSpeed() {
		return lastAudioSpeed;
	}
	public void setLastAudioSpeed(float lastAudioSpeed) {
		this.lastAudioSpeed = lastAudioSpeed;
	}

	
	private String allAudioWord="";

	public String getAllAudioWord() {
		return allAudioWord;
	}

	
	public void setAllAudioWord(String allAudioWord) {
		this.allAudioWord = allAudioWord;
	}

	
	private String dummyAudioWord="";

	public String getDummyAudioWord() {
		return dummyAudioWord;
	}
	
	public void setDummyAudioWord(String dummyAudioWord) {
		this.dummyAudioWord = dummyAudioWord;
	}
	
	public  String getCurrentChapterPlaying() {
		return currentChapterPlaying;
	}
	public  void setCurrentChapterPlaying(String currentChapterPlaying) {
		this.currentChapterPlaying = currentChapterPlaying;
	}
	
	private int currentBookPageNumber=0;

	public int getCurrentBookPageNumber() {
		return currentBookPageNumber;
	}

	public void setCurrentBookPageNumber(int currentBookPageNumber) {
		this.currentBookPageNumber = currentBookPageNumber;
	}

	public  boolean isReadAloudModeReqOnNavigation() {
		return readAloudModeReqOnNavigation;
	}

	public  void setIsReadAloudModeReqOnNavigation(boolean isReadAloudModeReqOnNavigation) {
		this.readAloudModeReqOnNavigation = isReadAloudModeReqOnNavigation;
	}

	public  boolean isReadFirstElementReq() {
		return readFirstElementReq;
	}

	public  void setReadFirstElementReq(boolean readFirstElementReq) {
		this.readFirstElementReq = readFirstElementReq;
	}
	

	public boolean isAllFileLoadedForAudioSync() {
		return isAllFileLoadedForAudioSync;
	}

	public void setAllFileLoadedForAudioSync(boolean isAllFileLoadedForAudioSync) {
		this.isAllFileLoadedForAudioSync = isAllFileLoadedForAudioSync;
	}
private boolean readFirstElementReq=true;
private boolean isAllFileLoadedForAudioSync=false;
private String lastElement="";
/**
 * Boxed and set to TRUE by the constructor. isBookmarkEnable returns it boxed, so a null stored
 * through setIsBookmarkEnable reaches callers as null.
 */
private Boolean bookmarkEnable;
public int getHistoryPageIndex() {
	return historyPageIndex;
}

public void setHistoryPageIndex(int historyPageIndex) {
	this.historyPageIndex = historyPageIndex;
}


/**
 * Reading statistics kept as longs. totalTimeSpend here and the int totalTimeSpent declared
 * earlier are separate fields with separate accessors.
 */
private  long numberOfPagesRead;
private  long totalTimeSpend;
private  long averageTimeFromServer;
private  String currentPageRange;
private  String currentPageCFI;
private String openTimeStampOfCFID;

	public long getNumberOfPagesRead() {
		return numberOfPagesRead;
	}

	public void setNumberOfPagesRead(long numberOfPagesRead) {
		this.numberOfPagesRead = numberOfPagesRead;
	}

	public boolean isSubmittedClicked() {
	return submittedClicked;
}

public void setSubmittedClicked(boolean submittedClicked) {
	this.submittedClicked = submittedClicked;
}

	private boolean submittedClicked=false;
private int totalNumberOfCFI;
private int currentCFIDCount;
private float horizontalY;
private int seekbarTouchMotion;
private boolean isReadAloudPlaying=false;
private boolean isAudioSyncPlaying=false;

private ArrayList<LinkVO> currentPageAudioSyncList;

private ChapterItem currentPageVO;

public ChapterItem getCurrentPageVO() {
	return currentPageVO;
}

public void setCurrentPageVO(ChapterItem currentPageVO) {
	this.currentPageVO = currentPageVO;
}


public int getSearchIndex() {
	return searchIndex;
}

public void setSearchIndex(int searchIndex) {
	this.searchIndex = searchIndex;
}

public ChapterItem getCurrentReflowablePageVO() {
	return currentReflowablePageVO;
}

public void setCurrentReflowablePageVO(ChapterItem currentReflowablePageVO) {
	this.currentReflowablePageVO = currentReflowablePageVO;
}

/**
 * Reads lastVisited, which setLastVisitedSuccess writes. The similar bookLastVisitedSuccess flag
 * has its own accessors further down.
 */
public boolean isIslastvisited() {
	return lastVisited;
}

public void setLastVisitedSuccess(boolean success) {
	this.lastVisited = success;
}
public boolean isReadAloudPlaying() {
	return isReadAloudPlaying;
}

public void setReadAloudPlaying(boolean isReadAloudPlaying) {
	this.isReadAloudPlaying = isReadAloudPlaying;
}

public boolean isAudioSyncPlaying() {
	return isAudioSyncPlaying;
}

public void setAudioSyncPlaying(boolean isAudioSyncPlaying) {
	this.isAudioSyncPlaying = isAudioSyncPlaying;
}
public boolean isMediaOverlay() {
	return isMediaOverlay;
}

public void setMediaOverlay(boolean isMediaOverlay) {
	this.isMediaOverlay = isMediaOverlay;
}

public int getCurrentPositionOfPageSearchData() {
		return currentPositionOfPageSearchData;
	}

	public void setCurrentPositionOfPageSearchData(
			int currentPositionOfPageSearchData) {
		this.currentPositionOfPageSearchData = currentPositionOfPageSearchData;
	}


	public ArrayList<SearchItemVO> getSearchData() {
		return searchData;
	}

	/**
	 * The getter and setTextSelectionDefaultColor share the single selectionRangeColor field.
	 */
	public String getmSelectionRangeColor() {
		return selectionRangeColor;
	}

	public void setTextSelectionDefaultColor(String mSelectionRangeColor) {
		this.selectionRangeColor = mSelectionRangeColor;
	}

	public boolean ismAuthorChecked() {
		return authorChecked;
	}

	public void setAuthorChecked(boolean mAuthorChecked) {
		this.authorChecked = mAuthorChecked;
	}

	public HashMap<String, SearchItemVO> getSearchMap() {
		return searchMap;
	}

	// Records a page at the cursor position, skipping a repeat of the last or current entry.
	private void addHistoryEntry(int pageIndex){
		if (historyStack.size() == 0 || (historyStack.size() > 0 && historyStack.get(historyStack.size()-1) != pageIndex && historyStack.get(mCurserPosition) != pageIndex)) {
			// Insertion goes just after the cursor. Trace: on an empty stack, 5 then 8 give [5, 8]
			// with the cursor at 1. One getPreviousHistoryPage moves the cursor to 0, and adding 9
			// then gives [5, 9, 8] with the cursor at 1.
			mCurserPosition++;
			historyStack.add(mCurserPosition, pageIndex);
		}
	}

	// Two-page variant: records the doubled index, ignoring it beyond the page collection size.
	private void addDoubledHistoryEntry(int pageIndex){
		pageIndex = pageIndex * 2;
		// Position 3 becomes 6 and is skipped when 6 exceeds getPagecollsize. On an empty stack
		// the bound is not checked, so the first entry is recorded whatever its value.
		if (historyStack.size() == 0 || (historyStack.size() > 0 && pageIndex <= getPagecollsize() && historyStack.get(historyStack.size()-1) != pageIndex && historyStack.get(mCurserPosition) != pageIndex)) {
			mCurserPosition++;
			historyStack.add(mCurserPosition, pageIndex);
		}
	}


	private String selectionRangeColor;
/**
 * Returns the live stack. Changes made by callers show up in getPreviousHistoryPage and
 * getNextHistoryPage.
 */
public ArrayList<Integer> getHistoryStack() {
	return historyStack;
}

/**
 * Returns the static cursor itself, -1 while nothing has been recorded.
 */
public int getHistoryStackPosition() {
	return mCurserPosition;
}
	public ArrayList<SearchItemVO> getSearchAllData() {
		return searchAllData;
	}

	public void setSearchAllData(ArrayList<SearchItemVO> searchAllData) {
		this.searchAllData = searchAllData;
	}
	
public ParentPageScrollSeekbarView getParentpageScrollSeekbarView() {
	return parentpageScrollSeekbarView;
}

public void setSeekbarScrollView(ParentPageScrollSeekbarView parentpageScrollSeekbarView) {
	this.parentpageScrollSeekbarView = parentpageScrollSeekbarView;
}

	public String getCurrentPageCFI() {
		return currentPageCFI;
	}

	public void setCurrentPageCFI(String currentPageCFI) {
		this.currentPageCFI = currentPageCFI;
	}

	public String getOpenTimeStampOfCFID() {
		return openTimeStampOfCFID;
	}

	public void setOpenTimeStampOfCFID(String openTimeStampOfCFID) {
		this.openTimeStampOfCFID = openTimeStampOfCFID;
	}

	
	

	public String getCurrentPageRange() {
		return currentPageRange;
	}

	public void setCurrentPageRange(String currentPageRange) {
		this.currentPageRange = currentPageRange;
	}

	public int getCurrentCFIDCount() {
		return currentCFIDCount;
	}

	public void setCurrentCFIDCount(int currentCFIDCount) {
		this.currentCFIDCount = currentCFIDCount;
	}

	public int getTotalNumberOfCFI() {
		return totalNumberOfCFI;
	}

	public void setTotalNumberOfCFI(int totalNumberOfCFI) {
		this.totalNumberOfCFI = totalNumberOfCFI;
	}

	public long getTotalTimeSpend() {
		return totalTimeSpend;
	}

	public void setTotalTimeSpend(long totalTimeSpend) {
		this.totalTimeSpend = totalTimeSpend;
	}

	public long getAverageTimeFromServer() {
		return averageTimeFromServer;
	}

	public void setAverageTimeFromServer(long averageTimeFromServer) {
		this.averageTimeFromServer = averageTimeFromServer;
	}

	public int getCalculatedAverageTime() {
		return calculatedAverageTime;
	}

	public void setCalculatedAverageTime(int nEWAVGTIME) {
		this.calculatedAverageTime = nEWAVGTIME;
	}


	public int getTotalTimeSpent() {
		return totalTimeSpent;
	}

	public void setTotalTimeSpent(int totalTimeSpent) {
		this.totalTimeSpent = totalTimeSpent;
	}

	public Boolean isBookmarkEnable() {
		return bookmarkEnable;
	}

	public void setIsBookmarkEnable(Boolean paytbook) {
		this.bookmarkEnable = paytbook;
	}
	public int getNumberOfCFIDRead() {
		return numberOfCFIDRead;
	}

	public void setNumberOfCFIDRead(int numberOfCFIDRead) {
		this.numberOfCFIDRead = numberOfCFIDRead;
	}

	private boolean pageScrollFeatureOn;
	public boolean isPageScrollFeatureOn() {
		return pageScrollFeatureOn;
	}

	public boolean isTwoPageLineEnabled() {
		return twoPageLineEnabled;
	}

	public void setTwoPageLineEnabled(boolean twoPageLineEnabled) {
		this.twoPageLineEnabled = twoPageLineEnabled;
	}

	private boolean twoPageLineEnabled;
	public void setPageScrollFeatureOn(boolean pageScrollFeatureOn) {
		this.pageScrollFeatureOn = pageScrollFeatureOn;
	}

	public int getSeekbarTouchMotion() {
		return seekbarTouchMotion;
	}

	public void setSeekbarTouchMotion(int seekbarTouchMotion) {
		this.seekbarTouchMotion = seekbarTouchMotion;
	}


	private int heightToBeReduced;
	public int getHeightToBeReduced() {
		return heightToBeReduced;
	}

	public void setHeightToBeReduced(int heightToBeReduced) {
		this.heightToBeReduced = heightToBeReduced;
	}

	public int getWidthToBeReduced() {
		return widthToBeReduced;
	}

	public void setWidthToBeReduced(int widthToBeReduced) {
		this.widthToBeReduced = widthToBeReduced;
	}


	private int widthToBeReduced;

	public float getHorizontalY() {
		return horizontalY;
	}

	public void setHorizontalY(float horizontalY) {
		this.horizontalY = horizontalY;
	}

	private String selectedLanguage;

	public String getSelectedLanguage() {
		return selectedLanguage;
	}

	public void setSelectedLanguage(String selectedLanguage) {
		this.selectedLanguage = selectedLanguage;
	}


	public String getCurrentFontSize() {
		return currentFontSize;
	}

	public void setCurrentFontSize(String currentFontSize) {
		this.currentFontSize = currentFontSize;
	}

	private String currentFontSize;

	public String getCurrentFolioId() {
		return currentFolioId;
	}

public  void setIspageThumbPressed(boolean ispageDoubleSpread) {
	this.pageThumbPressed = ispageDoubleSpread;
}


	public boolean isConfigchanged() {
		return configchanged;
	}

	public void setConfigchanged(boolean configchanged) {
		this.configchanged = configchanged;
	}
	public String getBookmarkIconColor() {
		return bookmarkIconColor;
	}

	public void setBookmarkIconColor(String bookmarkIconColor) {
		this.bookmarkIconColor = bookmarkIconColor;
	}

	public String getDefaultBookmarkIconColor() {
		return defaultBookmarkIconColor;
	}

	public void setDefaultBookmarkIconColor(String defaultBookmarkIconColor) {
		this.defaultBookmarkIconColor = defaultBookmarkIconColor;
	}

	private String bookmarkIconColor;
	private String defaultBookmarkIconColor;
	public String getScrollX() {
		return scrollX;
	}

	public void setScrollX(String scrollX) {
		this.scrollX = scrollX;
	}

	public boolean isDoneClicked() {
		return doneClicked;
	}

	public void setDoneClicked(boolean doneClicked) {
		this.doneClicked = doneClicked;
	}
	
	
	public  int getPageMode() {
		return pageMode;
	}
	
	public  void setPageMode(int lspi) {
		this.pageMode = lspi;
	}

	private int pageMode;
	
	public int getCurrentPageIndex()
	{
		return currentPageIndex;
	}
	
	public void setcurrentPageIndex(int _currentPageIndex){
		currentPageIndex = _currentPageIndex;
	}
	
	/**
	 * Picks the single or doubled recording path from ismobile and the orientation value. An
	 * exception from either path is printed and not rethrown.
	 */
	public void updatePageHistory(int position){
		
		try{
			if(ismobile() || getPagehistoryorientation()==0){
				this.addHistoryEntry(position);
			}
			else{
				this.addDoubledHistoryEntry(position);
			}
		}
		catch(Exception ee){
			ee.printStackTrace();
		}
		
	}

	
	public boolean isOnTobitemclick() {
		return onTobitemclick;
	}

	public void setOnTobitemclick(boolean onTapitemclick) {
		this.onTobitemclick = onTapitemclick;
	}

	private boolean onTobitemclick;
	
	/**
	 * Moves the cursor back one and returns that entry. With [5, 9, 8] and the cursor at 1, it
	 * returns 5 and leaves the cursor at 0. At cursor 0 or -1 it returns 0 and leaves the cursor
	 * where it was.
	 */
	public int getPreviousHistoryPage() {
		int previousPage = -1;
		try {
			if (mCurserPosition > 0) {
				mCurserPosition--;
				previousPage = historyStack.get(mCurserPosition);
			} else
				previousPage = 0;

		} catch (Exception ee) {

		}
		return previousPage;
	}
	
	
	/**
	 * Mirror of getPreviousHistoryPage: moves the cursor forward and returns that entry. With the
	 * cursor on the last index, or an empty stack, it returns 0 without moving.
	 */
	public int getNextHistoryPage() {
		int nextpage = -1;
		try {
			if (mCurserPosition < (historyStack.size() - 1)) {
				mCurserPosition++;
				nextpage = historyStack.get(mCurserPosition);

			} else
				nextpage = 0;

		} catch (Exception ee) {
		}
		return nextpage;
	}
	
	
	public boolean isISBNChecked() {
		return isbnChecked;
	}

	public void setISBNChecked(boolean isbnChecked) {
		this.isbnChecked = isbnChecked;
	}

	
	public boolean isCategoryChecked() {
		return categoryChecked;
	}

	public void setCategoryChecked(boolean categoryChecked) {
		this.categoryChecked = categoryChecked;
	}

	
	public boolean isSubjectChecked() {
		return subjectChecked;
	}

	public void setSubjectChecked(boolean subjectChecked) {
		this.subjectChecked = subjectChecked;
	}

	
	public boolean isBookContentChecked() {
		return bookContentChecked;
	}

	public void setBookContentChecked(boolean bookContentChecked) {
		this.bookContentChecked = bookContentChecked;
	}

	
	
	public boolean isPublisherChecked() {
		return publisherChecked;
	}

	public void setPublisherChecked(boolean publisherChecked) {
		this.publisherChecked = publisherChecked;
	}

	
	public boolean isBookTitleChecked() {
		return bookTitleChecked;
	}

	public void setBookTitleChecked(boolean bookTitleChecked) {
		this.bookTitleChecked = bookTitleChecked;
	}

	
	public boolean isSeriesTitleChecked() {
		return seriesTitleChecked;
	}

	public void setSeriesTitleChecked(boolean seriesTitleChecked) {
		this.seriesTitleChecked = seriesTitleChecked;
	}

	public void setHighLightMode(boolean isHighLightActive){
		this.isHighLightActive= isHighLightActive;
	}
	public  boolean isHighLightActive(){
		return isHighLightActive;
	}
	private boolean isHighLightActive;

	

	public boolean isImmesiveClicked() {
		return immesiveClicked;
	}

	public void setImmesiveClicked(boolean immesiveClicked) {
		this.immesiveClicked = immesiveClicked;
	}

	private int pdfPageHeight;
	

	public int getPdfPageHeight() {
		return pdfPageHeight;
	}

	public void setPdfPageHeight(int pdfPageHeight) {
		this.pdfPageHeight = pdfPageHeight;
	}

	public int getPdfPageWidth() {
		return pdfPageWidth;
	}

	public void setPdfPageWidth(int pdfPageWidth) {
		this.pdfPageWidth = pdfPageWidth;
	}


	private int pdfPageWidth;

	public float getMinimumScale() {
		return minimumScale;
	}

	public void setMinimumScale(float minimumScale) {
		this.minimumScale = minimumScale;
	} 

	public String getCurrentBackgroundColorOfTextAnnotation() {
		return currentBackgroundColorOfTextAnnotation;
	}

	public void setCurrentBackgroundColorOfTextAnnotation(String currentBackgroundColorOfTextAnnotation) {
		this.currentBackgroundColorOfTextAnnotation = currentBackgroundColorOfTextAnnotation;
	}

	public String getDefaultTextColorOfAnnoation() {
		return defaultTextColorOfAnnotation;
	}

	public void setDefaultTextColorOfAnnoation(
			String defaultTextColorOfAnnoation) {
		this.defaultTextColorOfAnnotation = defaultTextColorOfAnnoation;
	}

	public String getDefaultBackgroundColorOfTextAnnotation() {
		return defaultBackgroundColorOfTextAnnotation;
	}

	public void setDefaultBackgroundColorOfTextAnnotation(
			String defaultBackgroundColorOfTextAnnotation) {
		this.defaultBackgroundColorOfTextAnnotation = defaultBackgroundColorOfTextAnnotation;
	}

	public String getCurrentTextColorOfTextAnnotation() {
		return currentTextColorOfTextAnnotation;
	}

	public void setCurrentTextColorOfTextAnnotation(String currentTextColorOfTextAnnotation) {
		this.currentTextColorOfTextAnnotation = currentTextColorOfTextAnnotation;
	}

	public Boolean isHighlightEnable() {
		return highlightEnable;
	}

	public void setisHighlightEnable(Boolean isChangeColor) {
		this.highlightEnable = isChangeColor;
	}

	public boolean isPageTouched() {
		return pageTouched;
	}

	public void setPageTouched(boolean pageTouched) {
		this.pageTouched = pageTouched;
	}
	
	public String getBaseUrlReflowableEpub() {
		return baseUrlReflowableEpub;
	}

	public void setBaseUrlReflowableEpub(String baseUrlReflowableEpub) {
		this.baseUrlReflowableEpub = baseUrlReflowableEpub;
	}

	public EBookType getReaderType() {
		return readerType;
	}

	public void setReaderType(EBookType setReaderType) {
		this.readerType = setReaderType;
	}

	public boolean isPEReader() {
		return isPEReader;
	}

	public void setPEReader(boolean setPeReader) {
		this.isPEReader = setPeReader;
	}

	private boolean isPEReader;

	public boolean isTextAnnotationEnable() {
		return textAnnotationEnable;
	}

	public void setTextAnnotationEnable(boolean textAnnotationEnable) {
		this.textAnnotationEnable = textAnnotationEnable;
	}
	
	public void refreshHighLightOnPage() {
		GlobalDataManager.getInstance().refreshHighLightOnPage();
	}
	
	public void refreshReviewPage() {
		GlobalDataManager.getInstance().refreshTeacherReviewPage();
	}

	public boolean isTextAnnotationStarted() {
		return textAnnotationStarted;
	}

	public void setTextAnnotationStarted(boolean textAnnotationStarted) {
		this.textAnnotationStarted = textAnnotationStarted;
	}
	
	public ArrayList<IUser> getSelectedClassStudentList() {
		return selectedClassStudentList;
	}

	public void setSelectedClassStudentList(ArrayList<IUser> selectedClassStudentList) {
		this.selectedClassStudentList = selectedClassStudentList;
	}

	public boolean isAnyStudentHvPermissionToShareData() {
		return anyStudentHvPermissionToShareData;
	}

	public void setAnyStudentHvPermissionToShareData(boolean anyStudentHvPermissionToShareData) {
		this.anyStudentHvPermissionToShareData = anyStudentHvPermissionToShareData;
	}
	public String getListOrder() {
		return listOrder;
	}

	public void setListOrder(String listOrder) {
		this.listOrder = listOrder;
	}
	
	public boolean isNeedColorChange() {
		return needColorChange;
	}

	public void setNeedColorChange(boolean needColorChange) {
		this.needColorChange = needColorChange;
	}

	private boolean needColorChange;
	/**
	 * A flag stored for callers to consult. updatePageHistory and updateHistory do not check it.
	 */
	public void setHistoryNavigationRecordRequired(boolean ishistoryNavigationRecordRequired) {
		this.historyNavigationRecordRequired = ishistoryNavigationRecordRequired;
	}

	public boolean isHistoryNavigationRecordRequired() {
		return historyNavigationRecordRequired;
	}

	public LinkedList<Integer> getPageHistory() {
		return pageHistory;
	}

	/**
	 * Returns the public pageHistoryPosition field. None of the history methods here read or
	 * change it.
	 */
	public Integer getPageHistoryPosition() {
		return pageHistoryPosition;
	}
	
	public void setPageHistoryPosition(int position) {
		pageHistoryPosition = position;
	} 

	public void setFirstLaunch(boolean firstLaunch) {
		this.firstLaunch = firstLaunch;
	}

	public boolean isFirstLaunch() {
		return firstLaunch;
	}

	public void setFromUserTouch(boolean fromUserTap) {
		this.fromUserTouch = fromUserTap;
	}

	public boolean isFromUserTouch() {
		return fromUserTouch;
	}
	

	public boolean isBookLastVisitedSuccess() {
		return bookLastVisitedSuccess;
	}

	public void setBookLastVisitedSuccess(boolean success) {
		this.bookLastVisitedSuccess = success;
	}

	public void setIsmobile(boolean isFromMobileVersion) {
		this.mobile = isFromMobileVersion;
	}

	public String getClientUserType() {
		return clientUserType;
	}

	public void setClientUserType(String clientUserType) {
		this.clientUserType = clientUserType;
	}

	public boolean isSetFlingEnabled() {
		return setFlingEnabled;
	}

	/**
	 * Writes both the local flag and GlobalDataManager. isSetFlingEnabled reads the local public
	 * field.
	 */
	public void setSetFlingEnabled(boolean flingEnabled) {
		this.setFlingEnabled = flingEnabled;
		GlobalDataManager.getInstance().setFlingEnabled(flingEnabled);
	}

		/**
		 * Public and boxed, so callers can read or replace it directly. Its accessors take and
		 * give ints through auto-boxing.
		 */
		public Integer pageHistoryPosition = 0;

		public boolean isEnableJumptobookInLoad() {
			return enableJumptobookInLoad;
		}

		public void setEnableJumptobookInLoad(boolean enableJumptobookInLoad) {
			this.enableJumptobookInLoad = enableJumptobookInLoad;
		}
		
		public String getAnnotationTextColor() {
			return annotationTextColor;
		}

		public void setAnnotationTextColor(String annotationTextColor) {
			this.annotationTextColor = annotationTextColor;
		}

	
		
		public LinkAudioView getAudioManager() {
			return audioManager;
		}

		public void setAudioManger(LinkAudioView audioManager) {
			this.audioManager = audioManager;
		}

		private LinkAudioView audioManager;
		 private	String currentChapterPlaying="";
		public boolean isAudioPlaying() {
			return isAudioPlaying;
		}

		public void setAudioPlaying(boolean isAudioPlaying) {
			this.isAudioPlaying = isAudioPlaying;
		}
		
		
		public Context getMainContext() {
			return mainContext;
		}

		public void setMainContext(Context mainContext) {
			this.mainContext = mainContext;
		}

		/**
		 * Returns the insertion-ordered map typed as HashMap. Iteration still follows the order
		 * entries were added through setTocChapterTitleMap.
		 */
		public HashMap<String,String> getTocChapterTitleMap(){
			return tocChapterTitleMap;
		}
		
		public HashMap<String,String> gettocPageListMap(){
			return tocPageListMap;
		}
		
		/**
		 * Adds or replaces one chapter title. The same key given again overwrites the earlier
		 * title.
		 */
		public void setTocChapterTitleMap(String str, String title){
			this.tocChapterTitleMap.put(str, title);
		}
		
		public void setPageListMap(String str, String pgList){
			this.tocPageListMap.put(str, pgList);
		}

		private HashMap<String, String> tocChapterTitleMap;
		private HashMap<String, String> tocPageListMap;
		
		
		
		public String getCFIBookMarkPath() {
			return cFIBookMarkPath;
		}

		public void setCFIBookMarkPath(String cFIBookMarkPath) {
			this.cFIBookMarkPath = cFIBookMarkPath;
		}

		private String cFIBookMarkPath ;
		
		private Context mainContext;
		private ArraySet<Long> listOfOpenMarkupIDs ;

		/**
		 * Rebuilds the set after destroy has set it to null, so callers get a usable set, which is
		 * empty after destroy.
		 */
		public ArraySet<Long> getListOfOpenMarkupIDs() {

			if(listOfOpenMarkupIDs==null)
                listOfOpenMarkupIDs = new ArraySet<Long>();

			return listOfOpenMarkupIDs;
		}

		public boolean isModalPopupOpen() {
			return isModalPopupOpen;
		}

		public void setIsModalPopupOpen(boolean isModalPopupOpen) {
			this.isModalPopupOpen = isModalPopupOpen;
		}

		private boolean isModalPopupOpen;

		public LinkedHashMap<String, Float> getUpdatedPageHeightVert() {
			return updatedPageHeightVert;
		}

		private LinkedHashMap<String, Float> updatedPageHeightVert;
		private LinkedHashMap<String, Float> updatedPageHeightHorizontal;
		
		public LinkedHashMap<String, Float> getUpdatedPageHeightHoriZontal() {
			return updatedPageHeightHorizontal;
		}
	
		private AddActivateTextAnnotationOnTouchListener activateTextAnnotationCallback;

		public void setActivateTextAnnotationCallback(
				AddActivateTextAnnotationOnTouchListener activateTextAnnotationCallback) {
			this.activateTextAnnotationCallback = activateTextAnnotationCallback;
		}


		/**
		 * Both methods forward to the registered text-annotation listener and do nothing while
		 * none has been set.
		 */
		public void setActivateTextAnnotationMode(){
			if(activateTextAnnotationCallback!=null){
				activateTextAnnotationCallback.onActivateTextAnnotationOnTouch();
			}
		}

		public void showTextAnnotationDeletePopup(){
			if(activateTextAnnotationCallback!=null){
				activateTextAnnotationCallback.onShowTextAnnotationDeletePopup();
			}
		}


		/**
		 * Synchronized on the singleton, together with the other annotation list and map methods.
		 * The map holds one view per folioId while the list keeps every view added. A second view
		 * for the same folio replaces the map entry, but the first view stays in the list.
		 */
		public synchronized void  setAnnotionInList(String folioId,ScalableEditText annotationId) {
						annotationList.add(annotationId);
						annotationViewMap.put(folioId, annotationId);
		}

		/**
		 * The map is read before the entry is removed, because afterwards the view could no longer
		 * be found to take it out of the list. Only the view currently mapped to folioId leaves
		 * the list.
		 */
		public synchronized void removeAnnotationView(String folioId) {
			if(annotationViewMap!=null && !annotationViewMap.isEmpty()){
				annotationList.remove(annotationViewMap.get(folioId));
				annotationViewMap.remove(folioId);
			}
		}

		/**
		 * Returns the live list. The lock covers only the return, not the caller's later
		 * iteration.
		 */
		public synchronized ArrayList<ScalableEditText> getAnnotationList() {
			return annotationList;
		}


		private LinkedHashMap<String, ScalableEditText> annotationViewMap;
		private ArrayList<ScalableEditText> annotationList;

		public boolean isEmptyBoxShowing() {
			return isEmptyBoxShowing;
		}

		public void setEmptyBoxShowing(boolean isEmptyBoxShowing) {
			this.isEmptyBoxShowing = isEmptyBoxShowing;
		}

		private boolean isEmptyBoxShowing;
		private boolean isTextBoxShowing;

		/**
		 * One delete button per folio id. The setter takes the button first and the key second.
		 */
		private HashMap<String, CustomFloatingActionButton> textAnnotationDeleteButton;

		public HashMap<String, CustomFloatingActionButton> getTextAnnotationDeleteButton() {
			return textAnnotationDeleteButton;
		}

		public void setTextAnnotationDeleteButton(CustomFloatingActionButton button, String folioId) {
			textAnnotationDeleteButton.put(folioId, button);
		}

		private RectF textAnnotationDelteButtonRect;

		public RectF getTextAnnotationDelteButtonRect() {
			return textAnnotationDelteButtonRect;
		}

		public void setTextAnnotationDelteButtonRect(
				RectF textAnnotationDelteButtonRect) {
			this.textAnnotationDelteButtonRect = textAnnotationDelteButtonRect;
		}


		public boolean getIsTextBoxShowing() {
			return isTextBoxShowing;
		}

		public boolean isTextBoxButtonsShowing() {
			return isTextBoxButtonsShowing;
		}

		public void setTextBoxButtonsShowing(boolean isTextBoxButtonsShowing) {
			this.isTextBoxButtonsShowing = isTextBoxButtonsShowing;
		}

		public void setIsTextBoxShowing(boolean isTextBoxShowing) {
			this.isTextBoxShowing = isTextBoxShowing;
		}

		private boolean isTextBoxButtonsShowing;




		public float getParentTouchEventX() {

			return parentTouchEventX;
		}

		public void setParentTouchEventX(float parentTouchEventX) {
			this.parentTouchEventX = parentTouchEventX;
		}

		public float getParentTouchEventY() {
			return parentTouchEventY;
		}

		public void setParentTouchEventY(float parentTouchEventY) {
			this.parentTouchEventY = parentTouchEventY;
		}

		
		public void setAddShowing(boolean isAddsticky)
		{
			addShowing=isAddsticky ;
		}
		public boolean isAddShowing()
		{
			return addShowing;
		}

		private boolean addShowing;
		
		/**
		 * Forwards the player state to GlobalDataManager; nothing is kept here.
		 */
		public void  setmState(GlobalDataManager.PlayerState playerState) {
			GlobalDataManager.getInstance().setCurrMode(playerState);
		}

		/**
		 * Keyed by boxed page number, and returns null for a page never stored. destroy empties
		 * this map.
		 */
		public ArrayList<BookMarkVO> getmBookmarktList(Integer pagenumber) {
		      return bookmarkByPage.get(pagenumber);
		      
		}
		public void setmBookmarktList(Integer pageNumber, ArrayList<BookMarkVO> bookmarkList) {
			this.bookmarkByPage.put(pageNumber, bookmarkList);
		}
		
		public void setBookmarkByFolioid(String folioid, ArrayList<BookMarkVO> bookmarkList) {
			this.listOfBookMarkByFolio.put(folioid, bookmarkList);
		}

		/**
		 * Replaces the whole list of views stored under the given key. Access is synchronized like
		 * the other annotation methods.
		 */
		public synchronized void setAnnotationVOByFolioID(String pageNumber,
				ArrayList<ScalableEditText> folioVO) {
			annotationVOByFolioID.put(pageNumber, folioVO);
			
		}

		public synchronized LinkedHashMap<String,ArrayList<ScalableEditText>> getAnnotationVOByFolioID() {
			return annotationVOByFolioID;
		}

	    public void setReflowBookmarkTopMarginRequied(boolean topmargin){
	    	reflowBookmarkTopMarginRequired = topmargin;
	    }
	    public boolean  isReflowBookmarkTopMarginRequied(){
	    	return reflowBookmarkTopMarginRequired;
	    }

	    private boolean reflowBookmarkTopMarginRequired = false;

		/**
		 * Synchronized access to the annotation view that is currently active. The view is stored
		 * by reference.
		 */
		public synchronized ScalableEditText getActivatedAnnotationVO() {
			return activatedAnnotationVO;
		}
		
		public synchronized void setActivatedAnnotationVO(
				ScalableEditText activatedAnnotationVO) {
                        this.activatedAnnotationVO = activatedAnnotationVO;
		}

		public int getZoomLevel() {
			return zoomLevel;
		}

		public void setZoomLevel(int zoomLevel) {
			this.zoomLevel = zoomLevel;
		}

		private int zoomLevel;

		public String getMediaClassNameWithPackage() {
			return mediaClassNameWithPackage;
		}

		public void setMediaClassNameWithPackage(String mediaClassNameWithPackage) {
			this.mediaClassNameWithPackage = mediaClassNameWithPackage;
		}

		public boolean isAudioIconClicked() {
			return audioIconClicked;
		}

		public void setAudioIconClicked(boolean clicked) {
			this.audioIconClicked = clicked;
		}

		private boolean audioIconClicked;
		
		

		public float getCurrentScale() {
			return currentScale;
		}

		public void setCurrentScale(float currentScale) {
			this.currentScale = currentScale;
		}

		public String getPackageName() {
			return packageName;
		}

		public void setPackageName(String packageName) {
			this.packageName = packageName;
		}

		

		public HashMap<String,ArrayList<BookMarkVO>> getmListOfBookMarkByFolio() {
			return listOfBookMarkByFolio;
		}

		

		private HashMap<Integer,ArrayList<BookMarkVO>> bookmarkByPage;
		private HashMap<String,ArrayList<BookMarkVO>> listOfBookMarkByFolio;
		
		public String getCurrentAudioPlayingFolioID() {
			return currentAudioPlayingFolioID;
		}

		public void setCurrentAudioPlayingFolioID(String currentAudioPlayingFolioID) {
			this.currentAudioPlayingFolioID = currentAudioPlayingFolioID;
		}


		private String currentAudioPlayingFolioID;

		public ArrayList<File> getDecrFileList() {
			return decrFileList;
		}

		public String getBookPath() {
			return bookPath;
		}

		public void setBookPath(String bookPath) {
			this.bookPath = bookPath;
		}
		
		private  HighlightActionView highlightView;
		

		public HighlightActionView getHighlightView() {
			return highlightView;
		}

		public void setCustomHighlightView(HighlightActionView highLightView) {
			this.highlightView = highLightView;
			
		}
/**
 * Empties the listed collections. The object stays the singleton, and getInstance keeps returning
 * it. listOfOpenMarkupIDs is set to null and rebuilt by its getter. The other collections stay
 * allocated and empty, which the unguarded getters and setters rely on. The thumbnail page history
 * starts again empty, so a book opened next does not go back into this one. Collections not listed
 * here, such as the annotation views, bookmarks by folio, search lists and the other page history,
 * keep their contents, and scalar flags keep their values.
 */
@Override
public void destroy(){
	// The stack and the static cursor are reset together, so the next recorded position starts a
	// fresh stack at index 0.
	historyStack.clear();
	mCurserPosition = -1;

	// Drops the reference to the highlight popup view. getHighlightView returns null until
	// setCustomHighlightView is called again.
	highlightView = null;
	if(listOfOpenMarkupIDs!=null){
		listOfOpenMarkupIDs.clear();
		listOfOpenMarkupIDs =null;
	}
	if(highlightVOMap!=null)
		highlightVOMap.clear();
	if(annotationsVOMap!=null)
		annotationsVOMap.clear();
	if(penMarkerVOMap!=null)
		penMarkerVOMap.clear();
	if(bookmarkByPage!=null)
		bookmarkByPage.clear();
	if(markupsVOMap!=null)
		markupsVOMap.clear();
	if(loadedFileMap!=null)
		loadedFileMap.clear();
	if(protractorDataMap!=null)
		protractorDataMap.clear();
	if(currentPageAudioSyncList!=null)
		currentPageAudioSyncList.clear();
	if(maptocdata!=null)
		maptocdata.clear();
	if(tocChapterTitleMap!=null)
		tocChapterTitleMap.clear();
	if(tocPageListMap!=null)
		tocPageListMap.clear();
	if(baseUrlMap!=null)
		baseUrlMap.clear();
	if(chapMap!=null)
		chapMap.clear();
	if(baseUrlChapter!=null)
		baseUrlChapter.clear();
	if(pageCountDetails!=null)
		pageCountDetails.clear();
	if(thumnailPage!=null)
		thumnailPage.clear();
	if(mediaOverlayMap!=null)
		mediaOverlayMap.clear();
	if(audioVOS!=null)
		audioVOS.clear();
	if(audioSyncWordInfosList!=null)
		audioSyncWordInfosList.clear();
	if(audioSyncSrcMap!=null)
		audioSyncSrcMap.clear();
	if(allaudioSrcList!=null)
		allaudioSrcList.clear();
	if(webviewMap!=null)
		webviewMap.clear();
	if(webviewList!=null)
		webviewList.clear();
		
	
	}
		
	
		 /**
		  * Audio sync collections allocated by the constructor and emptied by destroy.
		  * audioSyncSrcList below is different: it is null until setAudioSyncSrcList and is not
		  * cleared by destroy.
		  */
		 private LinkedList<AudioVO> audioVOS;

		 public LinkedList<AudioSyncWordInfo> getAudioSyncWordInfosList() {
				return audioSyncWordInfosList;
			}

			private  LinkedList<AudioSyncWordInfo> audioSyncWordInfosList;
			 private HashMap<String,LinkedList<AudioSyncWordInfo>> audioSyncSrcMap;


			public LinkedList<AudioSyncWordInfo> getAudioSyncSrcList() {
				return audioSyncSrcList;
			}

			public void setAudioSyncSrcList(LinkedList<AudioSyncWordInfo> audioSyncSrcList) {
				this.audioSyncSrcList = audioSyncSrcList;
			}

			public HashMap<String,LinkedList<AudioSyncWordInfo>> getAudioSyncSrcMap() {
				return audioSyncSrcMap;
			}


			private  LinkedList<AudioSyncWordInfo> audioSyncSrcList;
		private HashMap<String, BookVO.Manifest> mediaOverlayMap;
		
		
		public HashMap<String, BookVO.Manifest> getMediaOverlayMap() {
			return mediaOverlayMap;
		}

		public LinkedList<AudioVO> getAudioVOS() {
			return audioVOS;
		}
		
		public	LinkedList<String> getAllaudioSrcList() {
			return allaudioSrcList;
		}
		
		private  LinkedList<String> allaudioSrcList;
		
		
		/**
		 * The webview map and list have no setters here. Callers fill them through the getters,
		 * and destroy empties both.
		 */
		private HashMap<String, Boolean> webviewMap;
		
		public HashMap<String, Boolean> getWebviewMap() {
			return webviewMap;
		}
		
		private ArrayList<String> webviewList ;

	
		public ArrayList<String> getWebviewList() {
			return webviewList;
		}
		 

		public int getSearchSequentialIndexEpub() {
			return searchSequentialIndexEpub;
		}

		public void setSearchSequentialIndexEpub(int searchSequentialIndexEpub) {
			this.searchSequentialIndexEpub = searchSequentialIndexEpub;
		}

			public int getSearchIndexEpub() {
				return searchIndexEpub;
			}

			public void setSearchIndexEpub(int searchIndexEpub) {
				this.searchIndexEpub = searchIndexEpub;
			}

			/**
			 * Allocated by the constructor, filled by callers through getParseWebview, and not
			 * emptied by destroy.
			 */
			private HashMap<String, AudioBookMarksAdapterBinding> parseWebview ;

			public HashMap<String, AudioBookMarksAdapterBinding> getParseWebview() {
				return parseWebview;
			}

		   private HashMap<String,Integer> pageCountDetails ;

		  
		public HashMap<String,Integer> getPageCountDetails() {
				return pageCountDetails;
			}

			/**
			 * Adds or replaces the count for one key. The int is boxed to Integer for the map.
			 */
			public void setPageCountDetails(String str, int val) {
				this.pageCountDetails.put(str, val);
			}
			public ArrayList<BookVO.Manifest> getManifestIDsList() {
				return manifestIDsList;
			}

			/**
			 * The manifest id map and list are filled through their getters and keep their
			 * contents across destroy.
			 */
			private HashMap<String,String> manifestIDsMap;
			private ArrayList<BookVO.Manifest> manifestIDsList;

			public HashMap<String,String> getManifestIDsMap() {
				return manifestIDsMap;
			}

			public ArrayList<ThumbListVO> getThumnailPage() {
				return thumnailPage;
			}
			
			private ArrayList<ThumbListVO> thumnailPage ;
			   	
			         /**
			          * Insertion-ordered map of annotation views per key. It is read and replaced
			          * only through synchronized methods.
			          */
			         private LinkedHashMap<String, ArrayList<ScalableEditText>> annotationVOByFolioID;

		public boolean isSetttingPanelClicked() {
			return setttingPanelClicked;
		}

		public void setSetttingPanelClicked(boolean setttingPanelClicked) {
			this.setttingPanelClicked = setttingPanelClicked;
		}
		
		private int selectedItemPosition = 0;
		
		public int getSelectedItemPosition() {
			return selectedItemPosition;
		}

		
		public void setSelectedItemPosition(int selectedItemPosition) {
			this.selectedItemPosition = selectedItemPosition;
		}
		
		private boolean profileSettingClicked=false;
		
		public boolean isProfileSettingClicked() {
			return profileSettingClicked;
		}

		public void setIsProfileSettingClicked(boolean profileSettingClicked) {
			this.profileSettingClicked = profileSettingClicked;
		}
			
		public String getCurrentReaderMode() {
			return currentReaderMode;
		}

		public void setCurrentReaderMode(String currentReaderMode) {
			this.currentReaderMode = currentReaderMode;
		}

		private String currentReaderMode ;
		
		/**
		 * Written by setSearchedWordLenght and read by getmSearchQuerylength. The constructor
		 * starts it at 0.
		 */
		private int searchedWordLength =0;

		public int getmSearchQuerylength() {
			return searchedWordLength;
		}

		public void setSearchedWordLenght(int length) {
			this.searchedWordLength = length;
		}
		
		/**
		 * Writes both copies, while isAnyPopVisible reads only GlobalDataManager's copy.
		 */
		public void setAnyPopVisible(boolean anyPopVisible){
			this.anyPopVisible = anyPopVisible;
			GlobalDataManager.getInstance().setAnyPopupVisible(this.anyPopVisible);
		}
		
		public boolean isAnyPopVisible(){
			return GlobalDataManager.getInstance().IsAnyPopupVisible();
		}
		
		private boolean anyPopVisible;
		
		public boolean isPageThumbPressed() {
			return pageThumbPressed;
		}
		
		public boolean isResetPressed() {
			return resetPressed;
		}

		public void setResetPressed(boolean resetPressed) {
			this.resetPressed = resetPressed;
		}

		private boolean resetPressed;

			private TableOfContent reflowableTOC;
			public TableOfContent getReflowableTOC() {
				return reflowableTOC;
			}
			
			public void setReflowableTOC(TableOfContent tableOfcontent) {
				this.reflowableTOC = tableOfcontent;
			}

	private ChapterItem currentReflowablePageVO;

	public String getReflowableEpubDirection() {
		return reflowableEpubDirection;
	}


	public void setReflowableEpubDirection(String reflowableEpubDirection) {
		this.reflowableEpubDirection = reflowableEpubDirection;
	}
	/**
	 * Reads GlobalDataManager, not the public getLocalBookData field. The setter writes both.
	 */
	public KitabooFixedBook getGetLocalBookData() {
		return GlobalDataManager.getInstance().getLocalBookData();
	}
	public void setGetLocalBookData(KitabooFixedBook getLocalBookData) {
		this.getLocalBookData = getLocalBookData;
		GlobalDataManager.getInstance().setLocalBookData(getLocalBookData);
	}

	/**
	 * Looks up the book data in GlobalDataManager on every call. Book data must have been stored
	 * first, because getAllPageColl is called on the result directly.
	 */
	public ArrayList<? extends IPage> getPageCollection() {
		return GlobalDataManager.getInstance().getLocalBookData().getAllPageColl();
	}


public String getBookTitle() {
	return bookTitle;
}

public void setbookTitle(String bookTitle) {
	this.bookTitle = bookTitle;
}



private HashMap<String, String> chapMap;

public HashMap<String, String> getChapMap() {
	return chapMap;
}

private HashMap<String, String> baseUrlMap;
public HashMap<String, String> getBaseUrlMap() {
	return baseUrlMap;
}



private HashMap<String, String> baseUrlChapter;

public HashMap<String, String> getBaseUrlChapter() {
	return baseUrlChapter;
}

public HashMap<String, TableOfContentVO> getMaptocdata() {
	return maptocdata;
}

private HashMap<String, TableOfContentVO> maptocdata;

/**
 * Not allocated by the constructor, so this is null until setTocdata is called. destroy does not
 * touch it.
 */
private ArrayList<TableOfContentVO> tocdata;

public ArrayList<TableOfContentVO> getTocdata() {
	return tocdata;
}

public void setTocdata(ArrayList<TableOfContentVO> tocdata) {
	this.tocdata = tocdata;
}
	
	// Per-book flags kept with the session state.
	private boolean addCountStart;

	public boolean isAddCountStart() {
		return addCountStart;
	}

	public void setAddCountStart(boolean addCountStart) {
		this.addCountStart = addCountStart;
	}

	/**
	 * Boxed and never initialized, so the getter returns null until a value is set.
	 */
	private Boolean readerModeChanged;
	public Boolean getmIsReaderModeChanged() {
		return readerModeChanged;
	}

	public void setmIsReaderModeChanged(Boolean readerModeChange) {
		this.readerModeChanged = readerModeChange;
	}

/**
 * Null until setAllNoteList. The list is stored and returned by reference.
 */
private ArrayList<HighlightVO> allNoteList;

public ArrayList<HighlightVO> getAllNoteList(){
	return allNoteList;
}
	

public void setAllNoteList(ArrayList<HighlightVO> s){
 allNoteList = s;
 }

	private String bookMode;

	public String getBookMode() {
		return bookMode;
	}

	public void setBookMode(String bookMode) {
		this.bookMode = bookMode;
	}

	private KitabooFixedBook.ReadAloudType readAloudType;

	public KitabooFixedBook.ReadAloudType getReadAloudType() {
		return readAloudType;
	}

	public void setReadAloudType(KitabooFixedBook.ReadAloudType readAloudType) {
		this.readAloudType = readAloudType;
	}

	private boolean bLevelPageCountEnable;
	private boolean cLevelPageCountEnabled;

	public boolean isBLevelPageCountEnable() {
		return bLevelPageCountEnable;
	}

	public void setBLevelPageCountEnable(boolean bLevelPageCountEnable) {
		this.bLevelPageCountEnable = bLevelPageCountEnable;
	}

	public boolean isCLevelPageCountEnabled() {
		return cLevelPageCountEnabled;
	}

	public void setCLevelPageCountEnabled(boolean cLevelPageCountEnabled) {
		this.cLevelPageCountEnabled = cLevelPageCountEnabled;
	}

	private boolean audioTextTapped;

	public boolean isAudioTextTapped() {
		return audioTextTapped;
	}

	public void setAudioTextTapped(boolean audioTextTapped) {
		this.audioTextTapped = audioTextTapped;
	}

	private ThemeUserSettingVo themeUserSettingVo;

	public ThemeUserSettingVo getmThemeUserSettingVo() {
		return themeUserSettingVo;
	}

	public void setmThemeUserSettingVo(ThemeUserSettingVo themeUserSettingVo) {
		this.themeUserSettingVo = themeUserSettingVo;
	}

	private ArrayList<PDFPage> currentActivatedPageList;

	public ArrayList<PDFPage> getCurrentActivatedPageList() {
		return currentActivatedPageList;
	}

	public void setCurrentActivatedPageList(ArrayList<PDFPage> currentActivatedPageList) {
		this.currentActivatedPageList = currentActivatedPageList;
	}

	private boolean dictionarySelected;

	public boolean isDictionarySelected() {
		return dictionarySelected;
	}

	public void setDictionarySelected(boolean dictionarySelected) {
		this.dictionarySelected = dictionarySelected;
	}

	private boolean tapInProgress;

	public boolean isTapInProgress() {
		return tapInProgress;
	}

	public void setTapInProgress(boolean tapInProgress) {
		this.tapInProgress = tapInProgress;
	}

	private int linkSequence;

	public int getLinkSequence() {
		return linkSequence;
	}

	public void setLinkSequence(int linkSequence) {
		this.linkSequence = linkSequence;
	}

	private boolean audioSyncCompleted;

	public boolean isAudioSyncCompleted() {
		return audioSyncCompleted;
	}

	public void setAudioSyncCompleted(boolean audioSyncCompleted) {
		this.audioSyncCompleted = audioSyncCompleted;
	}

	private boolean audioSyncClicked;

	public boolean isAudioSyncClicked() {
		return audioSyncClicked;
	}

	public void setAudioSyncClicked(boolean audioSyncClicked) {
		this.audioSyncClicked = audioSyncClicked;
	}

	private boolean audioSyncEnable;

	public boolean isAudioSyncEnable() {
		return audioSyncEnable;
	}

	public void setAudioSyncEnable(boolean audioSyncEnable) {
		this.audioSyncEnable = audioSyncEnable;
	}

	private boolean addRemoveMarkups;

	public boolean isAddRemoveMarkups() {
		return addRemoveMarkups;
	}

	public void setAddRemoveMarkups(boolean addRemoveMarkups) {
		this.addRemoveMarkups = addRemoveMarkups;
	}

	private int pageHeightDiff;

	public int getPageHeightDiff() {
		return pageHeightDiff;
	}

	public void setPageHeightDiff(int pageHeightDiff) {
		this.pageHeightDiff = pageHeightDiff;
	}

	private int containerWidth;
	private int containerHeight;

	/**
	 * Height and width getters read GlobalDataManager. Each setter writes the local field and
	 * forwards the value there.
	 */
	public int getmContainerHeight() {
		return GlobalDataManager.getInstance().getPagesContainerHeight();
	}

	public void setmContainerHeight(int containerHeight) {
		this.containerHeight = containerHeight;
		GlobalDataManager.getInstance().setPagesContainerHeight(containerHeight);
	}

	public int getmContainerWidth() {
		return GlobalDataManager.getInstance().getPagesContainerWidth();
	}

	public void setmContainerWidth(int containerWidth) {
		this.containerWidth = containerWidth;
		GlobalDataManager.getInstance().setPagesContainerWidth(containerWidth);
	}

	private Pair<Long, RectF> currAudioSyncRect;

	/**
	 * Reads GlobalDataManager's rectangle. setmCurrAudioSyncRect writes only the local field,
	 * while setCurrAudioSyncRect writes the shared copy that this getter returns.
	 */
	public Pair<Long, RectF> getmCurrAudioSyncRect() {
		return GlobalDataManager.getInstance().getCurrAudioSyncRect();
	}

	public void setmCurrAudioSyncRect(Pair<Long, RectF> currAudioSyncRect) {
		this.currAudioSyncRect = currAudioSyncRect;
	}

	public void setCurrAudioSyncRect(Pair<Long, RectF> pair) {
		GlobalDataManager.getInstance().setCurrAudioSyncRect(pair);
	}

	/**
	 * Read straight from GlobalDataManager; no setter for this value exists here.
	 */
	public int getLastSelectedPenColor() {
		return GlobalDataManager.getInstance().getLastSelectedPenColor();
	}
	
}
