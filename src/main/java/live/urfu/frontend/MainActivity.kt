/*
 * Starts the app: the shared token store is set up from the application context first, then the
 * navigation graph is shown in a dark Material theme.
 */
package live.urfu.frontend

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import live.urfu.frontend.data.manager.TokenManagerInstance
import live.urfu.frontend.ui.AppNavHost

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContent, because screens and services read
        // TokenManagerInstance.instance, which throws until it is set.
        TokenManagerInstance.init(applicationContext)
        setContent {
            MaterialTheme(colorScheme = darkColorScheme()) {
                AppNavHost()
            }
        }
    }
}
