/*
 * Loads an unpacked EPUB folder off the UI thread and turns the result into the page, spread and
 * bookmark models the reader uses. startLoad runs LoadTask, which reads META-INF/container.xml
 * through OpfParser and keeps each spine entry found in the manifest. It fills manifestIds,
 * spineIds and pagePaths in spine order. After the listener hears onBookLoaded, buildTocModel
 * packages those lists with the session's table of contents, and buildChapters and buildBookmarks
 * read that NavigationData. buildPages works from the loaded book's page paths, and
 * importSearchIndex separately copies a JSON search index into the database.
 */
package epub.book;

import android.content.Context;
import android.os.AsyncTask;

import session.AppSession;

import com.rentalio.customui.datamodel.SearchItemVO;
import com.rentalio.customui.toc.TableOfContentVO;
import com.rentalio.epubreader.Utility.Utils;
import com.rentalio.epubreader.database.DatabaseManager;
import com.rentalio.epubreader.datamodel.BookVO;

import model.ChapterItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import model.BookPages;
import model.ChapterNode;
import model.PageCounter;
import model.TocItem;

import listeners.BookLoadListener;

import app.bookopen.NavigationData;
import app.bookopen.PageItem;
import model.PageRange;

import org.json.JSONArray;
import org.json.JSONObject;

import types.EpubType;

public class BookLoader {
	private Context context;
    private LoadTask loadTask;
	private String opfDir;
	private BookLoadListener listener;
	 private File containerFile;
	    private String containerPath;
	    private BookVO book = new BookVO();
	    /**
	     * Holds the values the manifest map gives for each kept spine id, used as paths relative
	     * to the OPF folder, in spine order; index i here, in spineIds and in pagePaths describes
	     * the same page.
	     */
	    private ArrayList<String> manifestIds;
	    private PageRange pageSpan;
	    private ArrayList<TocItem> tocItems = new ArrayList<>();
	    private ArrayList<TableOfContentVO> tocEntries;

	    private TocItem currentPage;
	    private Map<String, String> manifestMap;
	    private ArrayList<String> spineIds;
	    /**
	     * Full page paths built as root/opfDir/resource; this list is also handed to the book and
	     * to pageCounter.
	     */
	    private ArrayList<String> pagePaths;
	    private ArrayList<PageRange> pageSpans;
	    private ArrayList<PageItem> pageItems;
	    private PageCounter pageCounter;
	    private ArrayList<ChapterNode> chapterList;
	    private BookPages pageInfo;
	    private ArrayList<ChapterItem> bookmarkPages;
	    /**
	     * Set by doInBackground on any exception; onPostExecute then reports it in place of the
	     * book.
	     */
	    private Exception loadError;

	
	public BookLoader() {
		pageCounter = new PageCounter();
		manifestIds = new ArrayList<>();
		manifestMap = new HashMap<>();
		spineIds = new ArrayList<>();
		pagePaths = new ArrayList<>();
		pageSpans = new ArrayList<>();
		pageItems = new ArrayList<>();
		chapterList = new ArrayList<ChapterNode>();
		bookmarkPages = new ArrayList<ChapterItem>();

		pageInfo = new BookPages();
	}

	public void startLoad(Context context,String epubPath){
		// Stores the context used later for database lookups; a null or empty path starts nothing,
		// so the listener hears no callback at all.
		this.context = context;
        if(epubPath != null && !epubPath.isEmpty()) {
            loadTask = new LoadTask();
            // THREAD_POOL_EXECUTOR lets this load run alongside other AsyncTasks instead of
            // queuing behind them on the serial executor.
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,epubPath);
        }

	}

	public void setListener(BookLoadListener listener){
		this.listener=listener;
	}

	public void cancelLoad(){
        if(loadTask != null){
            // cancel(true) may interrupt the worker, and a cancelled AsyncTask skips
            // onPostExecute, so neither listener callback fires.
            loadTask.cancel(true);
        }
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread, and doInBackground runs on the worker
	 * thread. The listener hears either onBookLoaded or onLoadFailed, on the UI thread.
	 */
	private class LoadTask extends AsyncTask<String,Void,BookVO>{

		@Override
		protected void onPostExecute(BookVO book) {
			super.onPostExecute(book);
			// A stored failure wins over the returned book, which may be partly filled by the time
			// the exception was thrown.
			if(listener != null && loadError != null){
				listener.onLoadFailed(loadError);
			} else if(listener != null){
				listener.onBookLoaded(book);
			}
			
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(listener != null){
				listener.onLoadStarted();
			}

		}

		/**
		 * params[0] is the root folder of the unpacked book. A failure is kept for onPostExecute,
		 * which reports it instead of the book.
		 */
		@Override
		protected BookVO doInBackground(String... params) {
			/* The container file is parsed for the opf
			 * file location*/
			containerPath = params[0] + "/META-INF/container.xml";
			containerFile = new File(containerPath);

			OpfParser opfParser = null;
			try {
				opfParser = new OpfParser(params[0], book);/*Passed the epub path and the book object*/

				// opfDir is read only after parseContainer has run, and every page path below is
				// built under it.
				opfParser.parseContainer(new FileInputStream(containerFile));
				opfDir = AppSession.getInstance().getOpfDirectory();/*Directory where the OPF is placed*/

				// The parser's book replaces the field, so the loop and the later builders work on
				// the parsed object.
				book = opfParser.getBook();/*Getting the book object filled with values from the opf*/

				/*spine items whose id is found in the manifest are added as pages*/
				for (String spineItem : book.getSpineList()) {
					// Spine ids missing from the manifest are skipped, so the page count can be
					// smaller than the spine: spine [a,b,c] with only a and c in the manifest
					// gives two pages, indices 0 and 1.
					if (book.getManifestIDs().keySet().contains(spineItem)) {
						String resourcePath = book.getManifestIDs().get(spineItem);
						
						/*logic to set the resource path or the title of toc item*/
						String baseUrl = params[0] + "/" + opfDir + "/" + resourcePath;
						currentPage = new TocItem();
						currentPage.setBaseUrl(baseUrl);
						currentPage.setTitle(resourcePath);


						/*adding all the manifest Ids*/
						manifestIds.add(resourcePath);
						spineIds.add(spineItem);

						if (currentPage != null) {
								pagePaths.add(currentPage.getBaseUrl());
						}
						
						// Totals and layout flags are rewritten for every kept page, so after the
						// loop they hold the final count; if no spine id matches, none of them are
						// set.
						pageCounter.setPagePaths(pagePaths);
						pageCounter.setPageCount(pagePaths.size());
						book.setTotalPage(pagePaths.size());
						book.setTotalPagePath(pagePaths);
						// Every loaded book is marked fixed layout, whatever its OPF contains.
						book.setmIsFixedLayout(true);
						book.setEpubType(EpubType.FIXEDLAYOUT);
					}
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				loadError = e;
			}
			catch (Exception e) {
				// Any other failure is stored the same way, without a stack trace.
				loadError = e;
			}
			


			return book;
		}
	}

	/* Each node holds a pair of consecutive pages */
	public ArrayList<ChapterNode> buildChapters(NavigationData tocModel ){
		// Pairs pages two per node by advancing i a second time inside the loop: five pages give
		// nodes (0,1), (2,3) and (4) with no right page. It needs the NavigationData from
		// buildTocModel, and nodes are appended to chapterList, which is returned.
		for(int i = 0; i < tocModel.getManifestIds().size(); i++){
			ChapterNode node = new ChapterNode();
			ChapterItem item1 = new ChapterItem();
			item1.setChapterID(i);
			item1.setFolioID(""+i);
			item1.setPageID(i);
			item1.setChapterName(tocModel.getManifestIds().get(i));
			// The title falls back to the spine id when no table-of-contents entry matches the
			// page's resource path.
			item1.setChapterTitle(findTitle(tocModel.getSpineIds().get(i),tocModel.getManifestIds().get(i),tocModel));
			item1.setOpenTimeStamp(Utils.getDateTime());
			// A page counts as bookmarked when the database holds any bookmark for the current
			// user, this page index as folio id, and the session book.
			boolean bookMarkPage = !DatabaseManager.getInstance(context).getBookMarkOnPage(AppSession.getInstance().getUser().getUserID(), item1.getFolioID(), AppSession.getInstance().getBook().getBookID()).isEmpty();
			item1.setBookmarked(bookMarkPage);
			
			node.setLeftPage(item1);
			i++;
			if(i < tocModel.getManifestIds().size()){
				ChapterItem item2 = new ChapterItem();
				item2.setFolioID(""+i);
				item2.setChapterID(i);
				item2.setPageID(i);
				item2.setChapterName(tocModel.getManifestIds().get(i));
			    item2.setChapterTitle(findTitle(tocModel.getSpineIds().get(i),tocModel.getManifestIds().get(i),tocModel));
				item2.setOpenTimeStamp(Utils.getDateTime());
				boolean bookMarkPage2 = !DatabaseManager.getInstance(context).getBookMarkOnPage(AppSession.getInstance().getUser().getUserID(), item2.getFolioID(), AppSession.getInstance().getBook().getBookID()).isEmpty();
				item2.setBookmarked(bookMarkPage2);
				node.setRightPage(item2);
			}
			chapterList.add(node);
		}

		return chapterList;
	}

	public NavigationData buildTocModel(){
        // Reads the table of contents from AppSession and pairs it with the lists LoadTask filled,
        // so call it only after onBookLoaded; entries are appended to tocItems, so each call adds
        // to what earlier calls put there.
        tocEntries = AppSession.getInstance().getTableOfContents();
		NavigationData navigationData = new NavigationData();
		for(TableOfContentVO vo:tocEntries){
			TocItem item = new TocItem();
			item.setTitle(vo.getTitle());
			item.setBaseUrl(vo.getmBaseUrl());
			tocItems.add(item);
		}
		navigationData.setTocItems(tocItems);
		navigationData.setManifestIds(manifestIds);
		navigationData.setSpineIds(spineIds);
		
	return navigationData;	
		 }
	
	public BookPages buildPages(BookVO book ){
		
		// One PageItem per path, in the book's page order.
		for(String path:book.getTotalPagePath()){
			PageItem pageItem = new PageItem();
			pageItem.setPath(path);
			pageItems.add(pageItem);
			pageInfo.setPageItems(pageItems);
			
		}
		// Spreads use the same pairing as buildChapters: paths p0, p1, p2 give (p0,p1) and (p2)
		// with no right path.
		for(int i=0;i<book.getTotalPagePath().size();i++){
			pageSpan = new PageRange();
			pageSpan.setLeftPath(book.getTotalPagePath().get(i));
			i++;
			if(i<book.getTotalPagePath().size()){
				pageSpan.setRightPath(book.getTotalPagePath().get(i));
			}
			pageSpans.add(pageSpan);
			pageInfo.setPageSpans(pageSpans);
		}
	return pageInfo;	
	}

    public void importSearchIndex(String path){
		try {
			File searchIndexFile = new File(path);
			// A missing file is ignored without notice; any read, JSON or database error is
			// printed and ends the import, leaving rows already inserted in place.
			if (searchIndexFile.exists()) {
				FileInputStream inputStream = new FileInputStream(searchIndexFile);
				String jsonStr = readStream(inputStream);
				JSONArray json = new JSONArray(jsonStr);
				ArrayList<SearchItemVO> localItem = new ArrayList<>();
				for (int i = 0; i < json.length(); i++) {
					JSONObject jsonObject = (JSONObject) json.get(i);
					SearchItemVO item = new SearchItemVO();
					// Each array element must be an object with toctitle, pagename and textData
					// keys; JSONObject.get throws on a missing key, which stops the loop.
					item.setTocTitle(jsonObject.get("toctitle").toString());
					item.setChapterName(jsonObject.get("pagename").toString());
					item.set_pageTextData(jsonObject.get("textData").toString());
					// Rows are stored one at a time under the session book's id.
					DatabaseManager.getInstance(context).insertEncryptedSearch(AppSession.getInstance().getBook().getBookID(), item);
				}

			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String readStream(InputStream is) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		String line = null;
		StringBuilder sb = new StringBuilder();
		// Every line, the last included, gets a trailing newline, and the bytes are decoded with
		// the platform default charset.
		while ((line = reader.readLine()) != null) {
			sb.append(line).append("\n");
		}
		reader.close();
		return sb.toString();
	}

	private String findTitle(String tocTitle,String chapter,NavigationData tocModel){
			// The first entry whose base URL equals the resource path, ignoring case, supplies the
			// trimmed title; if none matches, the passed fallback is returned.
			for (TocItem item2 : tocModel.getTocItems()) {
				if(item2.getBaseUrl().equalsIgnoreCase(chapter)){
					tocTitle=item2.getTitle().trim();
				    break;
				}
			}
		return tocTitle;
	}
	
	
	public ArrayList<ChapterItem> buildBookmarks(NavigationData tocModel){
		// One flat item per page, with the same ids, title and bookmark rule as buildChapters,
		// appended to bookmarkPages.
		for(int i = 0; i < tocModel.getManifestIds().size(); i++){
			ChapterItem item1 = new ChapterItem();
			item1.setChapterID(i);
			item1.setPageID(i);
			item1.setFolioID(""+i);
			item1.setChapterName(tocModel.getManifestIds().get(i));
			item1.setChapterTitle(findTitle(tocModel.getSpineIds().get(i),tocModel.getManifestIds().get(i),tocModel));
			item1.setOpenTimeStamp(Utils.getDateTime());
			boolean bookMarkPage2=!DatabaseManager.getInstance(context).getBookMarkOnPage(AppSession.getInstance().getUser().getUserID(), item1.getFolioID(), AppSession.getInstance().getBook().getBookID()).isEmpty();
			item1.setBookmarked(bookMarkPage2);
			bookmarkPages.add(item1);
		}

		return bookmarkPages;
	}

	
}
