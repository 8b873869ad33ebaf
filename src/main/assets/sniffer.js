// Page script of the video parser (WebParseEngine), run by SnifferWebViewClient once a page has
// loaded. It talks to the app through the bridge "local_obj": playable <video> urls go to
// enableCastBtn, the page's title and episode lists (found with getSourceSelectors) to onVideo
// as JSON {title, sources: [{title, selections: [{title, webUrl}]}]}, or onNoVideo.
(function () {
    var bridge = window.local_obj;
    if (!bridge || window.__yyCastSniffed) {
        return;
    }
    window.__yyCastSniffed = true;
    var sel = {};
    try {
        sel = JSON.parse(bridge.getSourceSelectors() || '{}');
    } catch (e) {
        bridge.log('bad selectors: ' + e);
    }

    function text(el) {
        return el ? (el.getAttribute('title') || el.textContent || '').trim() : '';
    }

    function isWeb(url) {
        return url && /^https?:/.test(url);
    }

    var media = document.querySelectorAll('video, video source');
    for (var m = 0; m < media.length; m++) {
        if (isWeb(media[m].src)) {
            bridge.enableCastBtn(media[m].src);
        }
    }

    var sources = [];
    var lists = sel.sources ? document.querySelectorAll(sel.sources) : [];
    for (var i = 0; i < lists.length; i++) {
        var links = lists[i].querySelectorAll(sel.selections || 'a[href]');
        var selections = [];
        for (var j = 0; j < links.length; j++) {
            if (isWeb(links[j].href)) {
                selections.push({title: text(links[j]), webUrl: links[j].href});
            }
        }
        if (selections.length) {
            var head = sel.sourceTitle ? lists[i].querySelector(sel.sourceTitle) : null;
            sources.push({title: text(head) || ('线路' + (sources.length + 1)), selections: selections});
        }
    }
    if (!sources.length) {
        bridge.onNoVideo();
        return;
    }
    var title = text(sel.title ? document.querySelector(sel.title) : null) || document.title;
    bridge.log('found ' + sources.length + ' sources on ' + location.href);
    bridge.onVideo(JSON.stringify({title: title, sources: sources}));
})();
