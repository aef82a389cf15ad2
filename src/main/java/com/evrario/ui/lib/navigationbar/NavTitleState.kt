/*
 * Sealed states that tell whether a navigation bar shows no title, one title or a list of titles,
 * so callers can branch exhaustively.
 */
package com.evrario.ui.lib.navigationbar

sealed class NavTitleState {

    class EmptyTitle : NavTitleState()

    class SingleTitle protected constructor() : NavTitleState() {
        private var title: NavTitleModel? = null

        fun getTitle(): NavTitleModel? {
            return title
        }

    }

    class MultiTitle protected constructor() : NavTitleState() {

        /**
         * Nullable list, so callers must handle both null and empty.
         */
        private var titles: List<NavTitleModel>? = null

        fun getTitles(): List<NavTitleModel>? {
            return titles
        }

    }
}
