/*
 * Script of the reflowable reader's pages. BookContentLoadTask puts it, with reflowable.css and
 * window.readerSettings (the saved reading settings), into every spine file.
 *
 * Bridges to Java:
 *   ReflowablePageFragment  the page fragment (page web views)
 *   ReflowableViewPager     the page's pager, which keeps the column shown (page web views)
 *   AndroidFunction         the reader's measuring bridge (measuring web view)
 *   ReflowablePlayerView    the reader fragment (measuring web view)
 *
 * Every word of the text is wrapped in <span class="rw" data-w="N">; word numbers are the
 * positions used by highlights ("start_end", {"start","end"}), bookmarks and search. A CFI-like
 * position is "/step/step...:N": the even-numbered child steps from the body to the word's
 * element, and the word number.
 *
 * Horizontal mode lays the spine out in CSS columns, one page (two on a landscape tablet) per
 * screen width; vertical mode scrolls.
 */
(function () {
    'use strict';

    var settings = window.readerSettings || {};
    var R = {
        words: [],
        horizontal: settings.direction === 'HORIZONTAL',
        mobile: true,
        portrait: true,
        twoColumns: false,
        twoPageLine: false,
        cover: false,
        margin: parseInt(settings.margin, 10) || 0,
        highlights: {},
        bookmarkAnchors: [],
        bookmarkShown: false,
        audioWords: {},
        audioElement: null,
        search: {text: '', hits: [], index: 0, color: '', currentColor: ''},
        lastSelection: null,
        selectionTimer: null,
        scrollTimer: null,
        scrolling: false,
        touchX: 0,
        ready: false
    };
    window.readerState = R;

    function page() {
        return window.ReflowablePageFragment;
    }

    function pager() {
        return window.ReflowableViewPager;
    }

    function str(value) {
        return value === undefined || value === null ? '' : String(value);
    }

    function bool(value) {
        return value === true || value === 'true';
    }

    function parseJson(value) {
        if (typeof value !== 'string') {
            return value;
        }
        try {
            return JSON.parse(value);
        } catch (e) {
            return null;
        }
    }

    function setClass(prefixes, name) {
        var body = document.body;
        var list = body.className ? body.className.split(/\s+/) : [];
        var kept = [];
        for (var i = 0; i < list.length; i++) {
            var keep = true;
            for (var j = 0; j < prefixes.length; j++) {
                if (list[i] === prefixes[j] || (prefixes[j].charAt(prefixes[j].length - 1) === '-' && list[i].indexOf(prefixes[j]) === 0)) {
                    keep = false;
                }
            }
            if (keep && list[i]) {
                kept.push(list[i]);
            }
        }
        if (name) {
            kept.push(name);
        }
        body.className = kept.join(' ');
    }

    // ---- words -------------------------------------------------------------------------------

    function indexWords() {
        var walker = document.createTreeWalker(document.body, NodeFilter.SHOW_TEXT, {
            acceptNode: function (node) {
                var parent = node.parentNode;
                if (!parent || /^(SCRIPT|STYLE|NOSCRIPT|TEXTAREA)$/i.test(parent.nodeName)) {
                    return NodeFilter.FILTER_REJECT;
                }
                return /\S/.test(node.nodeValue) ? NodeFilter.FILTER_ACCEPT : NodeFilter.FILTER_REJECT;
            }
        });
        var nodes = [];
        while (walker.nextNode()) {
            nodes.push(walker.currentNode);
        }
        for (var i = 0; i < nodes.length; i++) {
            var parts = nodes[i].nodeValue.split(/(\s+)/);
            var fragment = document.createDocumentFragment();
            for (var j = 0; j < parts.length; j++) {
                if (!parts[j]) {
                    continue;
                }
                if (/^\s+$/.test(parts[j])) {
                    fragment.appendChild(document.createTextNode(parts[j]));
                } else {
                    var span = document.createElement('span');
                    span.className = 'rw';
                    span.setAttribute('data-w', R.words.length);
                    span.appendChild(document.createTextNode(parts[j]));
                    R.words.push(span);
                    fragment.appendChild(span);
                }
            }
            nodes[i].parentNode.replaceChild(fragment, nodes[i]);
        }
    }

    function wordIndexOf(node) {
        while (node && node !== document.body) {
            if (node.nodeType === 1 && node.getAttribute('data-w') !== null) {
                return parseInt(node.getAttribute('data-w'), 10);
            }
            node = node.parentNode;
        }
        return -1;
    }

    /** The word at or after (forward) / before (backward) a DOM position. */
    function wordAt(container, offset, forward) {
        var index = wordIndexOf(container);
        if (index >= 0) {
            return index;
        }
        var node = container.nodeType === 1 && container.childNodes[offset] ? container.childNodes[offset] : container;
        var walker = document.createTreeWalker(document.body, NodeFilter.SHOW_ELEMENT, null);
        walker.currentNode = node;
        while (forward ? walker.nextNode() : walker.previousNode()) {
            index = wordIndexOf(walker.currentNode);
            if (index >= 0) {
                return index;
            }
        }
        return forward ? R.words.length - 1 : 0;
    }

    function wordsText(start, end) {
        var text = [];
        for (var i = Math.max(0, start); i <= end && i < R.words.length; i++) {
            text.push(R.words[i].textContent);
        }
        return text.join(' ');
    }

    // ---- layout and pages --------------------------------------------------------------------

    function pageWidth() {
        return window.innerWidth;
    }

    function layout() {
        var body = document.body;
        var margin = R.margin;
        var top = (page() ? page().getTopDistraction() : 0) + 16;
        var bottom = (page() ? page().getBottomDistraction() : 0) + 16;
        if (R.horizontal) {
            var columns = R.twoColumns ? 2 : 1;
            var gap = 2 * margin;
            var width = (pageWidth() - 2 * margin - (columns - 1) * gap) / columns;
            document.documentElement.style.height = window.innerHeight + 'px';
            document.documentElement.style.overflowY = 'hidden';
            body.style.height = window.innerHeight + 'px';
            body.style.padding = top + 'px ' + margin + 'px ' + bottom + 'px ' + margin + 'px';
            body.style.webkitColumnWidth = width + 'px';
            body.style.columnWidth = width + 'px';
            body.style.webkitColumnGap = gap + 'px';
            body.style.columnGap = gap + 'px';
            body.style.webkitColumnFill = 'auto';
            body.style.columnFill = 'auto';
            body.style.columnRule = R.twoColumns && R.twoPageLine ? '1px solid #cccccc' : 'none';
        } else {
            document.documentElement.style.height = '';
            document.documentElement.style.overflowY = '';
            body.style.height = '';
            body.style.padding = top + 'px ' + margin + 'px ' + bottom + 'px ' + margin + 'px';
            body.style.columnWidth = 'auto';
            body.style.webkitColumnWidth = 'auto';
            body.style.columnRule = 'none';
        }
        fitImages();
    }

    function fitImages() {
        var images = document.getElementsByTagName('img');
        for (var i = 0; i < images.length; i++) {
            images[i].style.maxWidth = '100%';
            images[i].style.height = 'auto';
            if (R.horizontal) {
                images[i].style.maxHeight = (window.innerHeight - 40) + 'px';
            }
            if (R.cover) {
                images[i].style.display = 'block';
                images[i].style.margin = '0 auto';
                images[i].style.maxHeight = (window.innerHeight - 40) + 'px';
            }
        }
    }

    function pageCount() {
        if (R.horizontal) {
            return Math.max(1, Math.ceil((document.documentElement.scrollWidth - 1) / pageWidth()));
        }
        return Math.max(1, Math.ceil(document.documentElement.scrollHeight / window.innerHeight));
    }

    /** Zero-based page shown now. */
    function currentPageIndex() {
        if (R.horizontal) {
            return Math.round(window.pageXOffset / pageWidth());
        }
        return Math.floor((window.pageYOffset + 1) / window.innerHeight);
    }

    function showPage(index) {
        index = Math.max(0, Math.min(index, pageCount() - 1));
        if (R.horizontal) {
            window.scrollTo(index * pageWidth(), 0);
            if (page()) {
                page().setPageIndex(index);
            }
        } else {
            window.scrollTo(0, index * window.innerHeight);
        }
    }

    function goToWord(index) {
        var word = R.words[Math.max(0, Math.min(index, R.words.length - 1))];
        if (!word) {
            return;
        }
        goToElement(word);
    }

    function goToElement(element) {
        var rect = element.getBoundingClientRect();
        if (R.horizontal) {
            showPage(Math.floor((rect.left + window.pageXOffset) / pageWidth()));
        } else {
            window.scrollTo(0, Math.max(0, rect.top + window.pageYOffset - 20));
        }
        if (page()) {
            page().OnPageJumpComplete(R.horizontal ? window.pageXOffset : window.pageYOffset);
        }
    }

    function isVisible(element) {
        var rect = element.getBoundingClientRect();
        return rect.right > 0 && rect.left < pageWidth() && rect.bottom > 0 && rect.top < window.innerHeight && (rect.width > 0 || rect.height > 0);
    }

    /** First and last word on the screen. */
    function visibleRange() {
        var first = -1;
        var last = -1;
        for (var i = 0; i < R.words.length; i++) {
            if (isVisible(R.words[i])) {
                if (first < 0) {
                    first = i;
                }
                last = i;
            } else if (first >= 0) {
                break;
            }
        }
        if (first < 0) {
            first = 0;
            last = 0;
        }
        return {start: String(first), end: String(last)};
    }

    // ---- CFI-like positions ------------------------------------------------------------------

    function cfiOf(index) {
        var word = R.words[index];
        if (!word) {
            return '';
        }
        var steps = [];
        var element = word.parentNode;
        while (element && element !== document.body) {
            var position = 0;
            for (var child = element.parentNode.firstElementChild; child; child = child.nextElementSibling) {
                position++;
                if (child === element) {
                    break;
                }
            }
            steps.unshift(String(position * 2) + (element.id ? '[' + element.id + ']' : ''));
            element = element.parentNode;
        }
        return '/' + steps.join('/') + ':' + index;
    }

    function wordOfCfi(cfi) {
        cfi = str(cfi);
        var colon = cfi.lastIndexOf(':');
        if (colon >= 0 && /^\d+$/.test(cfi.substring(colon + 1))) {
            return parseInt(cfi.substring(colon + 1), 10);
        }
        var element = document.body;
        var steps = cfi.replace(/^\//, '').split('/');
        for (var i = 0; i < steps.length && element; i++) {
            var number = parseInt(steps[i], 10) / 2;
            var child = element.firstElementChild;
            while (child && number > 1) {
                child = child.nextElementSibling;
                number--;
            }
            element = child;
        }
        return element ? wordAt(element, 0, true) : 0;
    }

    // ---- page events -------------------------------------------------------------------------

    function onScroll() {
        if (!R.ready) {
            return;
        }
        if (!R.scrolling) {
            R.scrolling = true;
            if (page()) {
                page().updateBookMarkWhileScroll();
            }
        }
        clearTimeout(R.scrollTimer);
        R.scrollTimer = setTimeout(onScrollStop, 300);
    }

    function onScrollStop() {
        R.scrolling = false;
        if (R.horizontal && window.pageXOffset % pageWidth() !== 0) {
            showPage(currentPageIndex());
            return;
        }
        var p = page();
        if (!p) {
            return;
        }
        var range = JSON.stringify(visibleRange());
        var cfi = cfiOf(parseInt(visibleRange().start, 10));
        p.currentRangeAndCFIstring(range, cfi);
        p.lastVisitedPageData(range, cfi);
        if (R.horizontal) {
            p.setPageIndex(currentPageIndex());
        }
        checkBookmarkAnchors();
        p.OnScrollStopCallback(String(R.horizontal ? window.pageXOffset : window.pageYOffset));
    }

    /** Leaving a position bookmarked the old way (by range) shows the bookmark as not set. */
    function checkBookmarkAnchors() {
        var range = visibleRange();
        var shown = false;
        for (var i = 0; i < R.bookmarkAnchors.length; i++) {
            var start = parseInt(R.bookmarkAnchors[i].start, 10);
            if (start >= parseInt(range.start, 10) && start <= parseInt(range.end, 10)) {
                shown = true;
            }
        }
        if (R.bookmarkShown && !shown && page()) {
            page().isBookMarkInScroll(false, 0);
        }
        R.bookmarkShown = shown;
    }

    function onSelectionChange() {
        clearTimeout(R.selectionTimer);
        R.selectionTimer = setTimeout(function () {
            var selection = window.getSelection();
            if (!selection || selection.isCollapsed || selection.rangeCount === 0 || !page()) {
                return;
            }
            var range = selection.getRangeAt(0);
            var start = wordAt(range.startContainer, range.startOffset, true);
            var end = wordAt(range.endContainer, range.endOffset, false);
            if (end < start) {
                end = start;
            }
            var text = selection.toString();
            R.lastSelection = {start: start, end: end, text: text};
            var rect = range.getBoundingClientRect();
            page().selectionRect(text, rect.left, rect.top, rect.right, rect.bottom, rect.top, rect.left);
        }, 400);
    }

    function linkPath(anchor) {
        var raw = anchor.getAttribute('href');
        if (raw.charAt(0) === '#') {
            return raw;
        }
        var absolute = decodeURI(anchor.href).replace(/^file:\/\//, '');
        var base = str(settings.basePath);
        var relative = base && absolute.indexOf(base) === 0 ? absolute.substring(base.length) : raw;
        var hash = relative.indexOf('#');
        if (hash >= 0 && relative.substring(0, hash) === settings.fileName) {
            return relative.substring(hash);
        }
        return relative;
    }

    function onClick(event) {
        var p = page();
        if (!p) {
            return;
        }
        var target = event.target;
        var note = closest(target, function (e) {
            return e.className === 'rw-note';
        });
        if (note) {
            var parts = note.getAttribute('data-range').split('_');
            p.noteTaped(parts[0], parts[1]);
            event.preventDefault();
            return;
        }
        var anchor = closest(target, function (e) {
            return e.nodeName === 'A' && e.getAttribute('href');
        });
        if (anchor) {
            event.preventDefault();
            var href = anchor.getAttribute('href');
            if (/^(https?|mailto):/i.test(href)) {
                p.onLinkClick(true, href);
            } else {
                p.onLinkClick(false, linkPath(anchor));
            }
            return;
        }
        var popup = closest(target, function (e) {
            return e.getAttribute && e.getAttribute('data-popup');
        });
        if (popup) {
            p.loadPopup(str(popup.getAttribute('title')), str(popup.id), popup.getAttribute('data-popup'));
            return;
        }
        var highlighted = closest(target, function (e) {
            return e.getAttribute && e.getAttribute('data-hl');
        });
        if (highlighted) {
            var range = highlighted.getAttribute('data-hl').split('_');
            p.highlightTaped(JSON.stringify({start: range[0], end: range[1]}), range[0], range[1], Math.round(event.clientX), Math.round(event.clientY));
            return;
        }
        var audio = closest(target, function (e) {
            return e.id && R.audioWords[e.id];
        });
        if (audio) {
            p.selectedWordId(audio.id);
        }
    }

    function closest(node, test) {
        while (node && node !== document.body && node.nodeType === 1) {
            if (test(node)) {
                return node;
            }
            node = node.parentNode;
        }
        return null;
    }

    function onDoubleClick(event) {
        var image = closest(event.target, function (e) {
            return e.nodeName === 'IMG';
        });
        if (image && page()) {
            page().onImageDoublerClick(false, decodeURI(image.src), str(image.getAttribute('alt')));
        }
    }

    function onTouchStart(event) {
        R.touchX = event.touches[0].clientX;
    }

    /** A swipe to the left on the last column goes on to the next chapter. */
    function onTouchEnd(event) {
        if (!R.horizontal || !page() || !event.changedTouches.length) {
            return;
        }
        var dx = event.changedTouches[0].clientX - R.touchX;
        if (dx < -50 && currentPageIndex() >= pageCount() - 1) {
            page().checkForNextChapter();
        }
    }

    function init() {
        indexWords();
        setFontSize(settings.fontSize || 'textSizeOne');
        setLineHeight(settings.lineHeight || '');
        changeReaderFontFamily(settings.fontFamily || '');
        setAlignment(settings.alignment || '');
        changeMode(settings.mode || 'Day');
        if (page()) {
            R.horizontal = page().getDirection() === 'HORIZONTAL';
        }
        layout();
        window.addEventListener('scroll', onScroll);
        document.addEventListener('selectionchange', onSelectionChange);
        document.addEventListener('click', onClick, true);
        document.addEventListener('dblclick', onDoubleClick, true);
        document.addEventListener('touchstart', onTouchStart, true);
        document.addEventListener('touchend', onTouchEnd, true);
        R.ready = true;
        if (window.ReflowablePlayerView) {
            window.ReflowablePlayerView.onDocLoaded();
        }
    }

    if (document.readyState === 'loading') {
        document.addEventListener('DOMContentLoaded', init);
    } else {
        init();
    }

    // ---- functions called by the Java side ---------------------------------------------------

    function setFontSize(sizeClass) {
        setClass(['textSizeOne', 'textSizeTwo', 'textSizeThree', 'textSizeFour', 'textSizeFive'], sizeClass);
        relayout();
    }

    function setLineHeight(heightClass) {
        setClass(['heightLevel1', 'heightLevel2', 'heightLevel3'], heightClass);
        relayout();
    }

    function changeReaderFontFamily(family) {
        setClass(['font-'], family ? 'font-' + family : '');
        relayout();
    }

    function setAlignment(value) {
        var names = {'0': 'left', '1': 'justify', '2': 'center', 'leftAlign': 'left', 'rightAlign': 'right', 'centerAlign': 'center', 'justifyAlign': 'justify', 'left': 'left', 'right': 'right', 'center': 'center', 'justify': 'justify'};
        var name = names[str(value)];
        setClass(['align-'], name ? 'align-' + name : '');
    }

    function themeOf(mode) {
        mode = str(mode).toLowerCase();
        if (mode.indexOf('night') === 0) {
            return 'night';
        }
        return mode.indexOf('sepia') === 0 ? 'sepia' : 'day';
    }

    function changeMode(mode) {
        var theme = themeOf(mode);
        setClass(['theme-'], 'theme-' + theme);
        document.documentElement.className = 'theme-' + theme;
    }

    function setReaderModeBackgroundColor(mode) {
        var colors = {day: '#ffffff', night: '#1a1a1a', sepia: '#FAF3E8'};
        document.documentElement.style.backgroundColor = colors[themeOf(mode)];
        document.body.style.backgroundColor = colors[themeOf(mode)];
    }

    /** Lays the page out again for a new size or spacing, staying on the same word. */
    function relayout() {
        if (!R.ready) {
            return;
        }
        var first = parseInt(visibleRange().start, 10);
        layout();
        goToWord(first);
        if (page()) {
            page().updateNotesPosition();
        }
    }

    function setMargin(margin) {
        R.margin = parseInt(margin, 10) || 0;
        relayout();
    }

    function initHorizontalDirectionUpdate(portrait, mobile, firstChapter, coverPage, margin, fileName, cover, twoPageLine, horizontal) {
        R.portrait = bool(portrait);
        R.mobile = bool(mobile);
        R.cover = bool(coverPage) || (arguments.length > 7 && bool(cover));
        R.twoPageLine = arguments.length === 7 ? bool(arguments[6]) : bool(twoPageLine);
        R.twoColumns = !R.portrait && !R.mobile && !R.cover;
        R.horizontal = true;
        R.margin = parseInt(margin, 10) || 0;
        layout();
        if (window.ReflowablePlayerView) {
            window.ReflowablePlayerView.loadNextChapter(String(window.scrollX));
        } else {
            var saved = pager() ? pager().getPageIndex() : 0;
            showPage(bool(firstChapter) ? 0 : Math.min(saved, pageCount() - 1));
        }
    }

    function getLoadedFilePageCount(horizontal, mobile, fileName) {
        var p = page();
        if (!p) {
            return;
        }
        var count = pageCount();
        p.setChapterWiseTotalPageCount(str(fileName), count);
        if (bool(horizontal)) {
            p.setHorizontalPageCount(count, str(fileName));
        } else {
            p.setPageCount(count, str(fileName));
        }
    }

    function getCurrentPage(horizontal, mobile, portrait) {
        if (page()) {
            page().setCurrentPageNumber(currentPageIndex() + 1, pageCount(), pageCount());
        }
    }

    function updateCurrentPage(horizontal, mobile, portrait) {
        if (R.horizontal && pager()) {
            showPage(pager().getPageIndex());
        }
        if (page()) {
            page().updatePageNumber(currentPageIndex() + 1, pageCount(), pageCount());
        }
    }

    function getDocumentDetails() {
        if (page()) {
            page().setDocDetails(document.documentElement.scrollHeight, document.documentElement.scrollWidth, window.innerHeight);
        }
    }

    function disabledocumentscroll(horizontal) {
        document.documentElement.style.overflowY = bool(horizontal) ? 'hidden' : '';
    }

    function scrollToLast(direction) {
        if (str(direction).toUpperCase() === 'HORIZONTAL' || R.horizontal) {
            showPage(pageCount() - 1);
        } else {
            window.scrollTo(0, document.documentElement.scrollHeight - window.innerHeight);
        }
    }

    /** "next" or "previous" page; past the last page the next chapter opens. */
    function turnPage(action) {
        var index = currentPageIndex();
        if (action === 'next') {
            if (index >= pageCount() - 1) {
                if (page()) {
                    page().checkForNextChapter();
                }
            } else {
                showPage(index + 1);
            }
        } else if (action === 'previous' && index > 0) {
            showPage(index - 1);
        }
    }

    function reportDocumentHeight() {
        if (window.AndroidFunction) {
            window.AndroidFunction.resize(pageCount(), document.body.scrollHeight, str(settings.fileName), window.innerHeight);
        }
    }

    function setFontSizeonDummyWebview(sizeClass) {
        setClass(['textSizeOne', 'textSizeTwo', 'textSizeThree', 'textSizeFour', 'textSizeFive'], sizeClass);
    }

    function updateimages(cover, portrait, mobile, horizontal) {
        if (cover !== undefined) {
            R.cover = bool(cover);
        }
        fitImages();
    }

    function updateimageWidth() {
        var images = document.getElementsByTagName('img');
        for (var i = 0; i < images.length; i++) {
            images[i].style.width = '100%';
        }
    }

    function stopMedia() {
        var media = document.querySelectorAll('audio, video');
        for (var i = 0; i < media.length; i++) {
            media[i].pause();
        }
    }

    /** Tables open enlarged in a popup over the page, coloured for the reading mode. */
    function setClickEventForElementModal(mode) {
        var tables = document.getElementsByTagName('table');
        for (var i = 0; i < tables.length; i++) {
            tables[i].onclick = openModal(tables[i], mode);
        }
    }

    function openModal(element, mode) {
        return function (event) {
            if (event && closest(event.target, function (e) {
                return e.nodeName === 'A';
            })) {
                return;
            }
            var modal = document.createElement('div');
            modal.className = 'rw-modal theme-' + themeOf(mode);
            var close = document.createElement('div');
            close.className = 'rw-modal-close';
            close.appendChild(document.createTextNode('\u2715'));
            close.onclick = function () {
                document.body.removeChild(modal);
                if (page()) {
                    page().modalPopupOpened(false);
                }
            };
            modal.appendChild(close);
            modal.appendChild(element.cloneNode(true));
            document.body.appendChild(modal);
            if (page()) {
                page().modalPopupOpened(true);
            }
        };
    }

    // ---- highlights and notes ----------------------------------------------------------------

    function drawHighlight(start, end, color, textColor, note) {
        start = parseInt(start, 10);
        end = parseInt(end, 10);
        var key = start + '_' + end;
        for (var i = start; i <= end && i < R.words.length; i++) {
            R.words[i].classList.add('rw-hl');
            R.words[i].setAttribute('data-hl', key);
            R.words[i].style.backgroundColor = color || '#FFEB3B';
            if (textColor) {
                R.words[i].style.color = textColor;
            }
        }
        var old = document.querySelector('.rw-note[data-range="' + key + '"]');
        if (old) {
            old.parentNode.removeChild(old);
        }
        if (note && R.words[end]) {
            var icon = document.createElement('span');
            icon.className = 'rw-note';
            icon.setAttribute('data-range', key);
            icon.appendChild(document.createTextNode('\u270E'));
            R.words[end].parentNode.insertBefore(icon, R.words[end].nextSibling);
        }
        R.highlights[key] = {start: start, end: end, color: color, textColor: textColor, note: !!note};
    }

    function clearHighlight(range) {
        var parts = str(range).split('_');
        var start = parseInt(parts[0], 10);
        var end = parseInt(parts[1], 10);
        for (var i = start; i <= end && i < R.words.length; i++) {
            R.words[i].classList.remove('rw-hl');
            R.words[i].removeAttribute('data-hl');
            R.words[i].style.backgroundColor = '';
            R.words[i].style.color = '';
        }
        var note = document.querySelector('.rw-note[data-range="' + start + '_' + end + '"]');
        if (note) {
            note.parentNode.removeChild(note);
        }
        delete R.highlights[start + '_' + end];
    }

    function clearAllHighlight() {
        for (var key in R.highlights) {
            if (R.highlights.hasOwnProperty(key)) {
                clearHighlight(key);
            }
        }
    }

    function renderAllHighlight(highlights, horizontal, mobile, portrait) {
        var list = parseJson(highlights) || [];
        for (var i = 0; i < list.length; i++) {
            drawHighlight(list[i].start, list[i].end, list[i].color, list[i].textColor, list[i].note);
        }
    }

    function currentSelection() {
        var selection = window.getSelection();
        if (selection && !selection.isCollapsed && selection.rangeCount > 0) {
            var range = selection.getRangeAt(0);
            var start = wordAt(range.startContainer, range.startOffset, true);
            var end = Math.max(start, wordAt(range.endContainer, range.endOffset, false));
            return {start: start, end: end, text: selection.toString()};
        }
        return R.lastSelection;
    }

    function getSelectionRange() {
        var selection = currentSelection();
        if (selection && page()) {
            page().selectionRange(JSON.stringify({start: String(selection.start), end: String(selection.end)}));
        }
    }

    function getSelectionRangeForNote() {
        var selection = currentSelection();
        if (selection && page()) {
            page().selectionRangeForNote(JSON.stringify({start: String(selection.start), end: String(selection.end)}), selection.text);
        }
    }

    /** Marks the range; the colour and note come with editHighlight. */
    function addHighlight(range) {
        var value = parseJson(range);
        if (!value) {
            return;
        }
        drawHighlight(value.start, value.end, '', '', false);
        clearSelection();
        if (page()) {
            page().textHighlighted(wordsText(parseInt(value.start, 10), parseInt(value.end, 10)));
        }
    }

    function editHighlight(range, note, color, horizontal, mobile, portrait) {
        var parts = str(range).split('_');
        drawHighlight(parts[0], parts[1], color, '', bool(note));
        clearSelection();
        if (page()) {
            page().highlightDrawCompleted();
        }
    }

    function clearSelection() {
        var selection = window.getSelection();
        if (selection) {
            selection.removeAllRanges();
        }
        R.lastSelection = null;
    }

    function updateSelectionRule(color) {
        var style = document.getElementById('rw-selection-rule');
        if (!style) {
            style = document.createElement('style');
            style.id = 'rw-selection-rule';
            document.head.appendChild(style);
        }
        style.textContent = color ? '::selection { background-color: ' + color + '; }' : '';
    }

    /** Note icons stay beside their words; their positions are reported to the page. */
    function updateNotesPosition(portrait, mobile) {
        var notes = document.querySelectorAll('.rw-note');
        for (var i = 0; i < notes.length; i++) {
            if (page()) {
                page().heightToMoved(parseInt(notes[i].getAttribute('data-range'), 10), Math.round(notes[i].getBoundingClientRect().top));
            }
        }
    }

    function updateNotesPositionVr() {
        updateNotesPosition(true, true);
    }

    // ---- bookmarks and positions -------------------------------------------------------------

    function addBookMarkAnchor(path) {
        var value = parseJson(path);
        if (value && value.start !== undefined) {
            R.bookmarkAnchors.push(value);
        }
    }

    function stringRet(horizontal) {
        if (page()) {
            page().onBookMarkPageData(JSON.stringify(visibleRange()));
        }
    }

    /** An old-style (range) bookmark in view is reported with its own range, else the range shown. */
    function isBookmarkAvailableAtCurrentRange(path) {
        var range = visibleRange();
        var found = null;
        for (var i = 0; i < R.bookmarkAnchors.length; i++) {
            var start = parseInt(R.bookmarkAnchors[i].start, 10);
            if (start >= parseInt(range.start, 10) && start <= parseInt(range.end, 10)) {
                found = R.bookmarkAnchors[i];
            }
        }
        R.bookmarkShown = found !== null;
        if (page()) {
            page().drawBookmarkAtCurrentPosition(true, found ? JSON.stringify({start: String(found.start), end: String(found.end)}) : str(path));
        }
    }

    function currentPositionForBookMark(horizontal) {
        var range = visibleRange();
        if (page()) {
            page().onCFIBookMarkPageData(cfiOf(parseInt(range.start, 10)), JSON.stringify(range));
        }
    }

    function isCFIAvailableAtCurrentRange(cfis, horizontal, landscapeTablet, mobile, portrait) {
        var list = parseJson(cfis) || [];
        var range = visibleRange();
        for (var i = 0; i < list.length; i++) {
            var word = wordOfCfi(list[i]);
            if (word >= parseInt(range.start, 10) && word <= parseInt(range.end, 10)) {
                if (page()) {
                    page().drawCFIBookmarkAtCurrentPosition(true, list[i]);
                }
                return;
            }
        }
        if (page()) {
            page().drawCFIBookmarkAtCurrentPosition(false, '');
        }
    }

    function jumpToBookmarkWithCFI(cfi, horizontal, landscapeTablet, mobile, portrait) {
        goToWord(wordOfCfi(cfi));
        if (page()) {
            page().callForBookMark1();
        }
    }

    function jumptobookmark(path) {
        var value = parseJson(path);
        if (value && value.start !== undefined) {
            goToWord(parseInt(value.start, 10));
        }
        if (page()) {
            page().callForBookMark1();
        }
    }

    function jumpToPage(range, horizontal, portrait, mobile) {
        var value = parseJson(range);
        if (value && value.start !== undefined) {
            goToWord(parseInt(value.start, 10));
        }
    }

    /** An element id, a "start_end" word range, or "" for the top of the chapter. */
    function jumpToTOCAnchor(anchor, horizontal, portrait, mobile) {
        anchor = str(anchor);
        if (/^\d+_\d+$/.test(anchor)) {
            goToWord(parseInt(anchor.split('_')[0], 10));
        } else if (anchor === '') {
            showPage(0);
        } else if (document.getElementById(anchor)) {
            goToElement(document.getElementById(anchor));
        }
    }

    function getCurrentVisibleCFIs() {
        var range = visibleRange();
        var cfis = [];
        var parents = [];
        for (var i = parseInt(range.start, 10); i <= parseInt(range.end, 10) && i < R.words.length; i++) {
            if (parents.indexOf(R.words[i].parentNode) < 0) {
                parents.push(R.words[i].parentNode);
                cfis.push(cfiOf(i));
            }
        }
        if (page() && cfis.length) {
            page().getVisibleCfidForPage(cfis.join(','));
        }
    }

    // ---- search ------------------------------------------------------------------------------

    function normalize(text) {
        return str(text).toLowerCase().replace(/\s+/g, ' ').replace(/^\s+|\s+$/g, '');
    }

    /** Word ranges where the text occurs, matched on whole words' text, ignoring case. */
    function findText(query) {
        query = normalize(query);
        var hits = [];
        if (!query) {
            return hits;
        }
        var text = '';
        var starts = [];
        for (var i = 0; i < R.words.length; i++) {
            starts.push(text.length);
            text += R.words[i].textContent.toLowerCase() + ' ';
        }
        var from = 0;
        var at;
        while ((at = text.indexOf(query, from)) >= 0) {
            var first = wordAtOffset(starts, at);
            var last = wordAtOffset(starts, at + query.length - 1);
            hits.push([first, last]);
            from = at + query.length;
        }
        return hits;
    }

    function wordAtOffset(starts, offset) {
        var low = 0;
        var high = starts.length - 1;
        while (low < high) {
            var middle = Math.ceil((low + high) / 2);
            if (starts[middle] <= offset) {
                low = middle;
            } else {
                high = middle - 1;
            }
        }
        return low;
    }

    function markSearch(hits, color) {
        for (var i = 0; i < hits.length; i++) {
            for (var w = hits[i][0]; w <= hits[i][1]; w++) {
                R.words[w].classList.add('rw-search');
                if (color) {
                    R.words[w].setAttribute('data-search-color', color);
                    if (!R.words[w].getAttribute('data-hl')) {
                        R.words[w].style.backgroundColor = color;
                    }
                }
            }
        }
    }

    function showSearchHit(index) {
        var current = document.querySelectorAll('.rw-search-current');
        for (var i = 0; i < current.length; i++) {
            current[i].classList.remove('rw-search-current');
            current[i].style.boxShadow = '';
        }
        var hit = R.search.hits[index];
        if (!hit) {
            return;
        }
        R.search.index = index;
        for (var w = hit[0]; w <= hit[1]; w++) {
            R.words[w].classList.add('rw-search-current');
            if (R.search.currentColor) {
                R.words[w].style.boxShadow = 'inset 0 -3px 0 ' + R.search.currentColor;
            }
        }
        goToWord(hit[0]);
    }

    /** Marks every hit; the one whose text around it matches the result's page text is shown. */
    function doSearch(pageTextData, query, horizontal, portrait, mobile, color) {
        clearSearch();
        R.search.text = str(query);
        R.search.color = str(color);
        R.search.hits = findText(query);
        markSearch(R.search.hits, R.search.color);
        if (page()) {
            page().searchCount(R.search.hits.length);
        }
        var shown = 0;
        var snippet = normalize(pageTextData);
        for (var i = 0; i < R.search.hits.length && snippet; i++) {
            var around = normalize(wordsText(R.search.hits[i][0] - 10, R.search.hits[i][1] + 10));
            if (around.indexOf(snippet) >= 0 || snippet.indexOf(around) >= 0) {
                shown = i;
                break;
            }
        }
        showSearchHit(shown);
    }

    /** position is 1-based; colours may come instead of the chapter title and folio id. */
    function highlightSearchResult(text, chapterTitle, folioId, position) {
        if (str(text) && normalize(text) !== normalize(R.search.text)) {
            clearSearch();
            R.search.text = str(text);
            R.search.color = /^#/.test(str(chapterTitle)) ? chapterTitle : '';
            R.search.currentColor = /^#/.test(str(folioId)) ? folioId : '';
            R.search.hits = findText(text);
            markSearch(R.search.hits, R.search.color);
            if (page()) {
                page().searchCount(R.search.hits.length);
            }
        }
        showSearchHit((parseInt(position, 10) || 1) - 1);
    }

    function clearSearch() {
        var marked = document.querySelectorAll('.rw-search');
        for (var i = 0; i < marked.length; i++) {
            marked[i].classList.remove('rw-search');
            marked[i].classList.remove('rw-search-current');
            marked[i].style.boxShadow = '';
            if (marked[i].getAttribute('data-search-color')) {
                marked[i].removeAttribute('data-search-color');
                if (!marked[i].getAttribute('data-hl')) {
                    marked[i].style.backgroundColor = '';
                }
            }
        }
        R.search.hits = [];
        R.search.index = 0;
    }

    function clearAllElasticSearchResult() {
        clearSearch();
        R.search.text = '';
    }

    // ---- read aloud --------------------------------------------------------------------------

    function setAudioWords(words) {
        var list = parseJson(words) || [];
        R.audioWords = {};
        for (var i = 0; i < list.length; i++) {
            R.audioWords[list[i].wordID] = true;
        }
    }

    function highlightAudioElm(id, horizontal, mobile, portrait) {
        removehighlightAudioElm();
        var element = document.getElementById(str(id));
        if (!element) {
            return;
        }
        element.classList.add('rw-audio');
        R.audioElement = element;
        if (!isVisible(element)) {
            goToElement(element);
        }
    }

    function removehighlightAudioElm() {
        if (R.audioElement) {
            R.audioElement.classList.remove('rw-audio');
            R.audioElement = null;
        }
    }

    function scrollAudioPage(id) {
        var element = document.getElementById(str(id));
        if (element && !isVisible(element)) {
            goToElement(element);
        }
    }

    function isElementInView(id) {
        var element = document.getElementById(str(id));
        if (page()) {
            page().getElementState(!!element && isVisible(element));
        }
    }

    /** The first read-aloud word on the screen starts the reading there. */
    function firstVisibleElement(horizontal, mobile, portrait, folioId) {
        var ids = Object.keys(R.audioWords);
        for (var i = 0; i < ids.length; i++) {
            var element = document.getElementById(ids[i]);
            if (element && isVisible(element)) {
                if (page()) {
                    page().highlightFirstVisibleAudioText(ids[i]);
                }
                return;
            }
        }
    }

    var api = {
        setFontSize: setFontSize, setFontSizeonDummyWebview: setFontSizeonDummyWebview,
        setLineHeight: setLineHeight, changeReaderFontFamily: changeReaderFontFamily,
        setAlignment: setAlignment, changeMode: changeMode,
        setReaderModeBackgroundColor: setReaderModeBackgroundColor, setMargin: setMargin,
        initHorizontalDirectionUpdate: initHorizontalDirectionUpdate,
        getLoadedFilePageCount: getLoadedFilePageCount, getCurrentPage: getCurrentPage,
        updateCurrentPage: updateCurrentPage, getDocumentDetails: getDocumentDetails,
        disabledocumentscroll: disabledocumentscroll, scrollToLast: scrollToLast, turnPage: turnPage,
        reportDocumentHeight: reportDocumentHeight, updateimages: updateimages,
        updateimageWidth: updateimageWidth, stopMedia: stopMedia,
        setClickEventForElementModal: setClickEventForElementModal,
        renderAllHighlight: renderAllHighlight, clearAllHighlight: clearAllHighlight,
        clearHighlight: clearHighlight, getSelectionRange: getSelectionRange,
        getSelectionRangeForNote: getSelectionRangeForNote, addHighlight: addHighlight,
        editHighlight: editHighlight, clearSelection: clearSelection,
        updateSelectionRule: updateSelectionRule, updateNotesPosition: updateNotesPosition,
        updateNotesPositionVr: updateNotesPositionVr, addBookMarkAnchor: addBookMarkAnchor,
        stringRet: stringRet, isBookmarkAvailableAtCurrentRange: isBookmarkAvailableAtCurrentRange,
        currentPositionForBookMark: currentPositionForBookMark,
        isCFIAvailableAtCurrentRange: isCFIAvailableAtCurrentRange,
        jumpToBookmarkWithCFI: jumpToBookmarkWithCFI, jumptobookmark: jumptobookmark,
        jumpToPage: jumpToPage, jumpToTOCAnchor: jumpToTOCAnchor,
        getCurrentVisibleCFIs: getCurrentVisibleCFIs, doSearch: doSearch,
        highlightSearchResult: highlightSearchResult, clearSearch: clearSearch,
        clearAllElasticSearchResult: clearAllElasticSearchResult, setAudioWords: setAudioWords,
        highlightAudioElm: highlightAudioElm, removehighlightAudioElm: removehighlightAudioElm,
        scrollAudioPage: scrollAudioPage, isElementInView: isElementInView,
        firstVisibleElement: firstVisibleElement
    };
    for (var name in api) {
        if (api.hasOwnProperty(name)) {
            window[name] = api[name];
        }
    }
})();
