/*
 * Checks how Observables delivers commands: the order set by priority, removal during delivery,
 * and how lifecycle observers filter commands.
 */
package com.galnotra.sdk.base.observer

import org.junit.Assert.assertEquals
import org.junit.Test

class ObservablesTest {
    private val bus = Observables()
    private val heard = mutableListOf<String>()

    /**
     * Records each delivery as name:cmd:args, then runs the given action with the observer itself.
     */
    private fun observer(name: String, onUpdate: (BaseObserver) -> Unit = {}) = object : BaseObserver() {
        override fun onUpdate(cmd: Int, args: Array<Any?>?) {
            heard += "$name:$cmd:${args?.toList()}"
            onUpdate(this)
        }
    }

    @Test
    fun commandsReachObserversInPriorityOrderAndOneMayLeaveWhileTold() {
        // Priority 3 is told after both 0s, and equal priorities go in the order they were added.
        bus.addObserver(observer("late"), 3)
        // Removes itself while being told, so command 200 reaches only first and late.
        bus.addObserver(observer("once") { bus.deleteObserver(it) }, 0)
        bus.addObserver(observer("first"), 0)
        bus.notifyCmd(201, "resp")
        // With no args the observer still gets an empty array, which records as [], not null.
        bus.notifyCmd(200)
        assertEquals(listOf("once:201:[resp]", "first:201:[resp]", "late:201:[resp]", "first:200:[]", "late:200:[]"), heard)
    }

    @Test
    fun mainActivityObserverHearsOnlyTheResume() {
        var resumes = 0
        bus.addObserver(object : MainActivityLifeCycleObserver() {
            override fun onMainActivityResume() {
                resumes++
            }
        })
        bus.notifyCmd(Observables.CMD_MAIN_ACTIVITY_RESUME)
        bus.notifyCmd(201, "resp")
        assertEquals(1, resumes)
    }
}
