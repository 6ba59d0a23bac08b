/*
 * Shows a lab settings screen that turns Wi-Fi based GPS control on or off and edits a list of
 * Wi-Fi network names kept in PrefsStore as a JSON array string. The stored string is held in
 * Compose state and parsed into display names. Every add or delete writes a new array through
 * saveSsidList, then re-reads the string from PrefsStore so the parsed list recomputes, and then
 * calls refreshWhitelistState on WifiAutoGpsManager. A loop polls the connected network name once
 * a second. The add button stores that name only if control is enabled and the name is not yet
 * listed.
 */
package com.belsaren.android.footprint.ui.components.labScreen

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Button
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.belsaren.android.footprint.R
import kotlinx.coroutines.launch
import org.json.JSONArray
import app.prefs.PrefsStore
import com.belsaren.android.footprint.location.WifiAutoGpsManager

@Composable
fun WifiAutoGpsScreen(
    onBackClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }

    // Both values are read from PrefsStore once, on first composition; after that, each change is
    // written to the state and to PrefsStore by hand.
    var enableWifiAutoGpsControl by remember { mutableStateOf(PrefsStore.sharedInstance.enableWifiAutoGpsControl) }
    var wifiAutoGpsSsidList by remember { mutableStateOf(PrefsStore.sharedInstance.wifiAutoGpsSsidList) }

    // Recomputed only when the stored string changes. All double quotes are stripped, so an entry
    // stored with quotes around Home Net shows as Home Net. An empty string gives an empty list,
    // and a parse error keeps whatever entries were read before it.
    val wifiResults = remember(wifiAutoGpsSsidList) {
        val list = ArrayList<String>()
        if (wifiAutoGpsSsidList.isNotEmpty()) {
            try {
                val array = JSONArray(wifiAutoGpsSsidList)
                for (i in 0 until array.length()) {
                    list.add(array.getString(i).replace("\"", ""))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        list
    }

    var currentSsid by remember { mutableStateOf<String?>(null) }

    // Poll the currently connected Wi-Fi SSID
    LaunchedEffect(Unit) {
        // Runs until the screen leaves composition, which cancels the effect. Because of the
        // one-second delay, the known SSID can lag the real connection by up to a second.
        while (true) {
            currentSsid = MLocationManager.getCurrentSSID(context)
            kotlinx.coroutines.delay(1000)
        }
    }

    Scaffold(
        snackbarHost = { SnackbarHost(snackbarHostState) },
        containerColor = Color(0xFF0F1419)
    ) { paddingValues ->

        Box(
            modifier = modifier
                .padding(paddingValues)
                .fillMaxSize()
        ) {
            LazyColumn(
                modifier = Modifier
                    .padding(horizontal = 20.dp)
                    .fillMaxSize()
            ) {
                item {
                    IconButton(onClick = onBackClick) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = Color.White)
                    }
                    Spacer(modifier = Modifier.height(22.dp))
                    // Toggling the switch updates the state and PrefsStore together. While it is
                    // off, the add button below ignores taps and is drawn at 30% alpha.
                    MLabsSettingsRow(
                        title = context.getString(R.string.labWifiAutoGpsControl),
                        subtitle = context.getString(R.string.labWifiAutoGpsControlHint),
                        trailing = {
                            Switch(
                                checked = enableWifiAutoGpsControl,
                                onCheckedChange = {
                                    enableWifiAutoGpsControl = it
                                    PrefsStore.sharedInstance.enableWifiAutoGpsControl = it
                                },
                                colors = SwitchDefaults.colors()
                            )
                        }
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                }

                // Delete copies the parsed names, drops this one and saves the result. It then
                // reloads the string from PrefsStore so wifiResults rebuilds from what was
                // actually stored.
                items(wifiResults) { result ->
                    MLabsSettingsRow(
                        title = result,
                        subtitle = "",
                        trailing = {
                            Button(onClick = {
                                val newList = ArrayList(wifiResults)
                                newList.remove(result)
                                saveSsidList(newList)
                                wifiAutoGpsSsidList = PrefsStore.sharedInstance.wifiAutoGpsSsidList
                                WifiAutoGpsManager.getInstance(context).refreshWhitelistState()
                            }) {
                                Text(text = context.getString(R.string.delete))
                            }
                        },
                        onClick = {}
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                }
            }

            FloatingActionButton(
                onClick = {
                    if (enableWifiAutoGpsControl) {
                        // Only a known, non-empty SSID is added; a null or empty one falls through
                        // to the snackbar below.
                        if (currentSsid?.isNotEmpty() == true) {
                            // SSIDs with whitespace, dashes, underscores or CJK characters are stored quoted
                            val item = if (currentSsid?.contains(Regex("[\\s—_\\-一-龥]")) == true) 
                                "\"${currentSsid}\"" else currentSsid
                            val newList = ArrayList(wifiResults)
                            // The duplicate check compares the unquoted form against the parsed
                            // names. For example, tapping add while on Home Net does nothing if
                            // Home Net already shows in the list, so this button never adds a name
                            // that already displays there.
                            if (item?.replace("\"", "") !in wifiResults) {
                                // The non-null assertion holds because currentSsid was checked
                                // non-empty just above, within the same click.
                                newList.add(item!!)
                                saveSsidList(newList)
                                wifiAutoGpsSsidList = PrefsStore.sharedInstance.wifiAutoGpsSsidList
                                WifiAutoGpsManager.getInstance(context).refreshWhitelistState()
                            }
                        } else {
                            // showSnackbar suspends, so it is launched in the scope remembered
                            // with this composition.
                            coroutineScope.launch {
                                snackbarHostState.showSnackbar(context.getString(R.string.labWifiNetworkUnknown))
                            }
                        }
                    }
                },
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(20.dp),
                containerColor = if (!enableWifiAutoGpsControl)
                    Color.White.copy(alpha = 0.3f) else Color.White,
                shape = RoundedCornerShape(16.dp)
            ) {
                Icon(Icons.Filled.Add, contentDescription = "Add")
            }
        }
    }
}

/**
 * Serializes the list, in order, into a JSON array string and overwrites the stored preference; an
 * empty list stores "[]".
 */
fun saveSsidList(list: ArrayList<String>) {
    val jsonArray = JSONArray()
    for (item in list) {
        jsonArray.put(item)
    }
    PrefsStore.sharedInstance.wifiAutoGpsSsidList = jsonArray.toString()
}
