/*
 * Stands in for the CKEditor script that the app's HTML pages load from
 * file:///android_asset/ckeditor.js (WebViewInject, MessageDetailsFragment, UnionLinksFragment,
 * UnionLinksV2Fragment, MemberBenefitsFragments). It provides only what those pages call:
 * CKEDITOR.disableAutoInline, CKEDITOR.inline(id) and CKEDITOR.on('instanceReady', fn).
 * The content is shown read-only. As in CKEditor, a textarea's text is read as the content's HTML
 * and shown in its place. inline() announces 'instanceReady' once the page script has
 * finished, so listeners registered after the inline() call still run.
 */
var CKEDITOR = {
    disableAutoInline: false,
    listeners: {},

    on: function (eventName, listener) {
        (this.listeners[eventName] = this.listeners[eventName] || []).push(listener);
    },

    fire: function (eventName, data) {
        var list = this.listeners[eventName] || [];
        for (var i = 0; i < list.length; i++) {
            list[i].call(this, data);
        }
    },

    inline: function (elementId) {
        var self = this;
        var element = document.getElementById(elementId);
        if (element && element.tagName === 'TEXTAREA') {
            var editable = document.createElement('div');
            editable.innerHTML = element.value;
            element.parentNode.insertBefore(editable, element);
            element.style.display = 'none';
            element = editable;
        }
        setTimeout(function () {
            self.fire('instanceReady', { name: elementId, element: element });
        }, 0);
        return element;
    }
};
