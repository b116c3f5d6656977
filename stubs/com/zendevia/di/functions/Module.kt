// Stand-in for the SDK maker's DI library (not served by any registry): the module builder.
package com.zendevia.di.functions

import com.zendevia.di.module.DiModule

fun module(definitions: DiModule.() -> Unit): DiModule = DiModule().apply(definitions)
