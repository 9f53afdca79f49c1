package discount

/** One discount plan's prices and button text, as the second discount layout binds it. */
typealias DiscountPlanItem = app.discount.DiscountPlanProduct
