/*
 * Wraps a banner ad id string as a TestId subclass.
 */
package com.obrobex.admanager.test_id

import com.obrobex.config.obj.TestId

class AdManagerBannerId(id: String) : TestId(id)
