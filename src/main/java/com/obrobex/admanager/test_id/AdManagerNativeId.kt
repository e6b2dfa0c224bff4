/*
 * Wraps the given id string in TestId, typed as AdManagerNativeId.
 */
package com.obrobex.admanager.test_id

import android.content.Context

import com.obrobex.config.obj.TestId

class AdManagerNativeId(context: Context, id: String) : TestId(id)
