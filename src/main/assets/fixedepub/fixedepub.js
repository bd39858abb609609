/*
 * Script of the pages of the fixed-layout EPUB reader (FixedEpubWebView). It numbers the words of
 * the page (each word becomes a span with data-fw="<index>"), and by those numbers it reports text
 * selections, draws and removes highlights and marks search hits. Taps on links, on highlights and
 * elsewhere go to the reader through the bridge object FixedEpubBridge.
 */
(function () {
    if (window.FixedEpub) {
        return;
    }
    var bridge = window.FixedEpubBridge;
    var words = [];
    var SEARCH = 'fixedepub-search';
    var SEARCH_CURRENT = 'fixedepub-search-current';
    var selectionTimer = null;

    function numberWords() {
        var walker = document.createTreeWalker(document.body, NodeFilter.SHOW_TEXT, null, false);
        var nodes = [];
        while (walker.nextNode()) {
            var node = walker.currentNode;
            var parent = node.parentNode.nodeName.toLowerCase();
            if (parent !== 'script' && parent !== 'style' && /\S/.test(node.nodeValue)) {
                nodes.push(node);
            }
        }
        nodes.forEach(function (node) {
            var fragment = document.createDocumentFragment();
            node.nodeValue.split(/(\s+)/).forEach(function (part) {
                if (!part) {
                    return;
                }
                if (/^\s+$/.test(part)) {
                    fragment.appendChild(document.createTextNode(part));
                    return;
                }
                var span = document.createElement('span');
                span.setAttribute('data-fw', String(words.length));
                span.textContent = part;
                words.push(span);
                fragment.appendChild(span);
            });
            node.parentNode.replaceChild(fragment, node);
        });
    }

    function rectsOf(first, last) {
        var rects = [];
        for (var i = first; i <= last && i < words.length; i++) {
            var r = words[i].getBoundingClientRect();
            rects.push([r.left + window.scrollX, r.top + window.scrollY, r.right + window.scrollX, r.bottom + window.scrollY]);
        }
        return rects;
    }

    function reportSelection() {
        var selection = window.getSelection();
        if (!selection || selection.isCollapsed || selection.rangeCount === 0) {
            return;
        }
        var range = selection.getRangeAt(0);
        var first = -1;
        var last = -1;
        for (var i = 0; i < words.length; i++) {
            if (range.intersectsNode(words[i])) {
                if (first < 0) {
                    first = i;
                }
                last = i;
            }
        }
        if (first < 0) {
            return;
        }
        var r = range.getBoundingClientRect();
        bridge.onTextSelected(selection.toString(), first, last, r.left, r.top, r.right, r.bottom);
    }

    function closest(element, selector) {
        while (element && element.nodeType === 1) {
            if (element.matches(selector)) {
                return element;
            }
            element = element.parentNode;
        }
        return null;
    }

    function onClick(event) {
        var link = closest(event.target, 'a[href]');
        if (link) {
            event.preventDefault();
            if (!/^(https?|mailto|tel):/i.test(link.getAttribute('href'))) {
                bridge.onLinkClicked(decodeURI(link.href.split('#')[0]));
            }
            return;
        }
        var highlighted = closest(event.target, '[data-hl]');
        if (highlighted) {
            var r = highlighted.getBoundingClientRect();
            bridge.onHighlightClicked(highlighted.getAttribute('data-hl'), r.left, r.top, r.right, r.bottom);
            return;
        }
        if (window.getSelection().isCollapsed) {
            bridge.onPageTapped();
        }
    }

    window.FixedEpub = {
        /* Numbers the words and starts listening for selections and taps. */
        init: function () {
            if (words.length > 0) {
                return words.length;
            }
            numberWords();
            var style = document.createElement('style');
            style.textContent = '.' + SEARCH + '{background-color:rgba(187,163,208,0.7) !important}'
                + '.' + SEARCH_CURRENT + '{background-color:rgba(140,100,180,0.9) !important}';
            (document.head || document.body).appendChild(style);
            document.addEventListener('selectionchange', function () {
                clearTimeout(selectionTimer);
                selectionTimer = setTimeout(reportSelection, 300);
            });
            document.addEventListener('click', onClick, true);
            return words.length;
        },

        /* Colours the words first..last; returns their rectangles (page pixels) as JSON. */
        addHighlight: function (first, last, color) {
            var key = first + '-' + last;
            for (var i = first; i <= last && i < words.length; i++) {
                words[i].style.backgroundColor = color;
                words[i].setAttribute('data-hl', key);
            }
            return JSON.stringify(rectsOf(first, last));
        },

        removeHighlight: function (first, last) {
            var key = first + '-' + last;
            for (var i = first; i <= last && i < words.length; i++) {
                if (words[i].getAttribute('data-hl') === key) {
                    words[i].style.backgroundColor = '';
                    words[i].removeAttribute('data-hl');
                }
            }
        },

        clearHighlights: function () {
            words.forEach(function (word) {
                if (word.hasAttribute('data-hl')) {
                    word.style.backgroundColor = '';
                    word.removeAttribute('data-hl');
                }
            });
        },

        /*
         * Marks every run of words that contains the keyword's words in order; the index-th run
         * (counting from 1) is marked as the current hit and scrolled to. Returns the number of runs.
         */
        search: function (keyword, index) {
            window.FixedEpub.clearSearch();
            var terms = keyword.toLowerCase().split(/\s+/).filter(function (term) {
                return term.length > 0;
            });
            if (terms.length === 0) {
                return 0;
            }
            var count = 0;
            for (var i = 0; i + terms.length <= words.length; i++) {
                var found = true;
                for (var j = 0; j < terms.length && found; j++) {
                    found = words[i + j].textContent.toLowerCase().indexOf(terms[j]) >= 0;
                }
                if (found) {
                    count++;
                    for (var k = 0; k < terms.length; k++) {
                        words[i + k].classList.add(count === index ? SEARCH_CURRENT : SEARCH);
                    }
                    if (count === index) {
                        words[i].scrollIntoView({block: 'center'});
                    }
                }
            }
            return count;
        },

        clearSearch: function () {
            words.forEach(function (word) {
                word.classList.remove(SEARCH);
                word.classList.remove(SEARCH_CURRENT);
            });
        },

        pauseMedia: function () {
            Array.prototype.forEach.call(document.querySelectorAll('audio, video'), function (media) {
                media.pause();
            });
        }
    };
})();
