package com.sollalin.qlc_controller

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.lifecycle.ViewModelProvider

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val vm = ViewModelProvider(this)[ControlViewModel::class.java]
        setContent {
            MaterialTheme {
                Surface {
                    VirtualConsoleScreen(vm)
                }
                vm.message.value?.let { (title, text) ->
                    AlertDialog(
                        onDismissRequest = { vm.message.value = null },
                        confirmButton = { TextButton(onClick = { vm.message.value = null }) { Text("OK") } },
                        title = { Text(title) },
                        text = { Text(text) }
                    )
                }
            }
        }
    }
}
