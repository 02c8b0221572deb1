/*
 * Describes one subscription plan with price, duration and user count all kept as strings, so
 * callers must parse them before doing arithmetic.
 */
package com.fendalio.libtravel.model

class SubscriptionPlanModel(id: String, name: String, price: String, duration: String, description: String, stripe_plan_id: String, num_of_users: String, created_at: String) {
    var id: String
    var name: String
    var price: String
    var duration: String
    var description: String
    /**
     * stripe_plan_id is stored unchanged beside the internal id; the two are separate strings and
     * nothing links them here.
     */
    var stripe_plan_id: String
    var num_of_users: String
    var created_at: String

    init {
        this.id = id
        this.name = name
        this.price = price
        this.duration = duration
        this.description = description
        this.stripe_plan_id = stripe_plan_id
        this.num_of_users = num_of_users
        this.created_at = created_at
    }
}
