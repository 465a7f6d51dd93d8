/*
 * Calls `onLeave` first and only then clears the stored tokens.
 */
package live.urfu.frontend.ui.settings

import live.urfu.frontend.data.manager.TokenManagerInstance

suspend fun clearTokensAndLeave(onLeave: () -> Unit) {
    onLeave()
    TokenManagerInstance.instance.clearTokens()
}
