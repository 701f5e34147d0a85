package kotlinx.coroutines.flow.internal

import kotlinx.coroutines.flow.FlowCollector

// Block that hands the given collector to the operator
internal fun collectWithContextUndispatched(operator: ChannelFlowOperator<Any?, Any?>): suspend (FlowCollector<Any?>) -> Unit = { collector ->

    operator.e(collector)
}
