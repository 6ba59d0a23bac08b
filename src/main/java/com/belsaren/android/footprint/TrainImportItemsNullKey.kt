package com.belsaren.android.footprint

// items() 的默认 contentType：每一项都返回 null
val TrainImportItemsNullKey: (Any?) -> Any? = { null }
