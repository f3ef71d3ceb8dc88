/*
 * Draws the clipboard-history keyboard and hands every user action back through callbacks.
 * ImeScreen holds no state of its own. The caller passes in the mode, the items and the
 * confirmation text, so a tap shows no effect until the caller recomposes with new values.
 * AnyPasteTheme wraps content in a light Material color scheme on a Surface. switchKeyboard moves
 * the given service to the next input method.
 */
package com.mivelor.anypaste.ime

import android.inputmethodservice.InputMethodService
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import unnamed.ClipItem
import unnamed.ViewMode

@Composable
fun AnyPasteTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = lightColorScheme()) { Surface(content = content) }
}

/** The keyboard: the history as a list or a grid; tapping a paste inserts it. */
@Composable
fun ImeScreen(
    items: List<ClipItem>,
    mode: ViewMode,
    confirmation: String?,
    onModeChange: (ViewMode) -> Unit,
    onInsert: (ClipItem) -> Unit,
    onDismissConfirmation: () -> Unit,
    onSwitchKeyboard: () -> Unit,
) {
    // The fixed 260 dp height keeps the keyboard area the same size however many pastes there are;
    // the list or grid scrolls inside it.
    Column(Modifier.fillMaxWidth().height(260.dp)) {
        Row {
            // The button names the mode it switches to, not the current one: in LIST it reads
            // "Grid" and sends GRID.
            TextButton(onClick = { onModeChange(if (mode == ViewMode.LIST) ViewMode.GRID else ViewMode.LIST) }) {
                Text(if (mode == ViewMode.LIST) "Grid" else "List")
            }
            TextButton(onClick = onSwitchKeyboard) { Text("Next keyboard") }
        }
        // The row shows only while the caller passes non-null text; OK calls back so the caller
        // can clear it.
        if (confirmation != null) {
            Row {
                Text(confirmation, Modifier.padding(12.dp))
                TextButton(onClick = onDismissConfirmation) { Text("OK") }
            }
        }
        // One cell renderer serves both layouts, so list and grid show the same two-line
        // ellipsized preview and insert on tap. clickable comes before padding, so the padded area
        // is tappable too.
        val cell: @Composable (ClipItem) -> Unit = { item ->
            Text(item.preview(), Modifier.fillMaxWidth().clickable { onInsert(item) }.padding(12.dp), maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
        // The grid uses two fixed columns; an empty item list draws nothing below the buttons.
        if (mode == ViewMode.LIST) LazyColumn { items(items) { cell(it) } }
        else LazyVerticalGrid(GridCells.Fixed(2)) { items(items) { cell(it) } }
    }
}

/** Switches to the next input method. */
fun switchKeyboard(service: InputMethodService) {
    // Passing false lets the switch go to another input method, not only to a subtype of the
    // current one; the returned boolean is not used.
    service.switchToNextInputMethod(false)
}
