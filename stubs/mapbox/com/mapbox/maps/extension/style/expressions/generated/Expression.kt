// Stand-in for the Mapbox Maps SDK v11 style extension (not served): a style expression, the
// JSON array [operator, arguments...] held as a Value.
package com.mapbox.maps.extension.style.expressions.generated

import com.mapbox.bindgen.Value

class Expression private constructor(contents: List<Value>) : Value(contents) {

    class ExpressionBuilder(private val operator: String) {
        private val arguments = ArrayList<Value>()

        fun literal(value: String): ExpressionBuilder = apply { arguments.add(Value(value)) }

        fun build(): Expression = Expression(listOf(Value(operator)) + arguments)
    }
}
