/* SFAppBridge: the page side of the app's JS bridge. The app injects this file after each page
 * load (its lines are joined without line breaks, so every statement ends with ';' and comments
 * use this form only), then answers the 'SFAppReady' console message with setScheme, initData and
 * initReadyEvent. Pages call SFAppBridge.call(action, params, callback); the app answers through
 * notify (Base64 of the JSON {status, result}), notifyWithoutParse (a plain string) and
 * notifyListener (events to listeners added with addListener). */
(function () {
    if (window.SFAppBridge) {
        console.log('SFAppReady');
        return;
    }
    var scheme = 'sfic';
    var seq = 0;
    var callbacks = {};
    var listeners = {};
    var readyHandlers = [];

    function decode(b64) {
        return decodeURIComponent(escape(window.atob(b64)));
    }

    function parse(b64) {
        var text = decode(b64);
        try {
            return JSON.parse(text);
        } catch (e) {
            return text;
        }
    }

    function run(fn, args) {
        if (typeof fn === 'function') {
            try {
                fn.apply(null, args);
            } catch (e) {
                console.error('SFAppBridge callback failed: ' + e);
            }
        }
    }

    function deliver(name, args) {
        var fn = callbacks[name];
        if (fn) {
            delete callbacks[name];
        } else {
            fn = window[name];
        }
        run(fn, args);
    }

    var bridge = {
        initialData: null,
        pageData: null,
        isReady: false,
        setScheme: function (s) {
            scheme = s;
        },
        getScheme: function () {
            return scheme;
        },
        initData: function (b64) {
            bridge.initialData = parse(b64);
        },
        initReadyEvent: function (b64) {
            bridge.pageData = b64 ? parse(b64) : null;
            bridge.isReady = true;
            var handlers = readyHandlers;
            readyHandlers = [];
            for (var i = 0; i < handlers.length; i++) {
                run(handlers[i], [bridge.initialData, bridge.pageData]);
            }
            try {
                document.dispatchEvent(new CustomEvent('SFAppBridgeReady', {detail: {initData: bridge.initialData, pageData: bridge.pageData}}));
            } catch (e) {
                console.error('SFAppBridgeReady event failed: ' + e);
            }
        },
        ready: function (fn) {
            if (bridge.isReady) {
                run(fn, [bridge.initialData, bridge.pageData]);
            } else {
                readyHandlers.push(fn);
            }
        },
        call: function (action, params, callback) {
            var name = '';
            if (typeof callback === 'function') {
                seq += 1;
                name = '__sfAppCallback' + seq;
                callbacks[name] = callback;
            } else if (typeof callback === 'string') {
                name = callback;
            }
            var url = scheme + '://websdk?action=' + encodeURIComponent(action) +
                '&params=' + encodeURIComponent(JSON.stringify(params || {})) +
                '&callback=' + encodeURIComponent(name);
            if (window.HybridAPI && window.HybridAPI.callNative) {
                window.HybridAPI.callNative(url);
            } else {
                var frame = document.createElement('iframe');
                frame.style.display = 'none';
                frame.src = url;
                document.documentElement.appendChild(frame);
                setTimeout(function () {
                    frame.parentNode.removeChild(frame);
                }, 0);
            }
            return name;
        },
        notify: function (name, b64) {
            var data = parse(b64);
            deliver(name, [data && data.status, data && data.result]);
        },
        notifyWithoutParse: function (name, text) {
            deliver(name, [text]);
        },
        addListener: function (name, fn) {
            (listeners[name] = listeners[name] || []).push(fn);
        },
        removeListener: function (name, fn) {
            var list = listeners[name] || [];
            for (var i = list.length - 1; i >= 0; i--) {
                if (!fn || list[i] === fn) {
                    list.splice(i, 1);
                }
            }
        },
        notifyListener: function (name, b64) {
            var data = parse(b64);
            var list = (listeners[name] || []).slice();
            for (var i = 0; i < list.length; i++) {
                run(list[i], [data && data.status, data && data.result]);
            }
        }
    };
    window.SFAppBridge = bridge;
    console.log('SFAppReady');
})();
