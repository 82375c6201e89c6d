package service.m8

// MARK: - Free-function constructor shims
//
// These let transpiled call sites like `Tab("jobs")` resolve to the actual
// construction.
fun Tab(rawValue: String): Tab? = Tab.init(rawValue)
