package com.epson.labeleditorcore

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.service.PrintManagerService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

// Test helper: a user who has agreed to the licence and answered the usage survey (as the app
// stores them); the host creates the bound print service and hands its binder to the activity's
// bind request, as Android does.
fun agreeAndBindPrintService(): PrintManagerService {
    val app = ApplicationProvider.getApplicationContext<Application>()
    app.getSharedPreferences("LabelEditorMobilePreference", Context.MODE_PRIVATE).edit()
        .putBoolean("License", true).putBoolean("SendLog", false).commit()
    val service = Robolectric.buildService(PrintManagerService::class.java).create().get()
    shadowOf(app).setComponentNameAndServiceForBindService(
        ComponentName(app, PrintManagerService::class.java), service.onBind(Intent()))
    return service
}

// MainActivity started as Android starts it for that user.
fun launchAgreedApp(): ActivityScenario<MainActivity> {
    agreeAndBindPrintService()
    return ActivityScenario.launch(MainActivity::class.java)
}

// Published keeps values by name in static maps; forget them so later tests start afresh.
fun forgetPublishedValues() = Published::class.java.declaredFields.filter { MutableMap::class.java.isAssignableFrom(it.type) }
    .forEach { it.isAccessible = true; (it.get(null) as MutableMap<*, *>).clear() }
