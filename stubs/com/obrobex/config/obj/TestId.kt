// Stand-in for the maker's ad configuration library (com.obrobex.config): an ad unit id that the
// ad manager's test-id classes carry.
package com.obrobex.config.obj

open class TestId(val id: String)
