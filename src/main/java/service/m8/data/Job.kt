/*
 * Maps one row of the job table onto an observable object with one property per column, and adds
 * lookups for the job's contacts, company, category and badges. Each property keeps its value in
 * an Observed wrapper and, once the constructor has finished, forwards every new value to
 * setField. The setField overrides here drop any name not listed in arrValidFieldNames before the
 * base class sees it. Rows arrive through the companion's fromDBRow, which stores the raw row in
 * dictData, and didLoadData turns each raw value into its Kotlin type with fixed defaults for
 * missing data. provideSchemaFields and provideSchemaIndexes describe the same columns to the
 * database layer, so a new column needs a property, a list entry, a load step and a schema entry
 * kept in step.
 */
package service.m8.data

import service.m8.kit.DLog
import service.m8.kit.ErrorReportController
import service.m8.kit.KJSONCompatibleDateTimeFormatKey
import service.m8.kit.objectFromJSONString

import skip.foundation.Date
import skip.foundation.DateFormatter
import skip.lib.Array
import skip.lib.Dictionary
import skip.lib.Double
import skip.lib.String
import skip.lib.aserror
import skip.lib.arrayOf
import skip.lib.count
import skip.lib.filter
import skip.lib.firstIndex
import skip.lib.get
import skip.lib.isEmpty
import skip.lib.min
import skip.lib.prefix
import skip.lib.print
import skip.lib.sref
import skip.model.Observable
import skip.model.Observed
import skip.sql.SQLContext
import skip.sql.SQLValue

/**
 * Implements Observable and keeps every column in an Observed wrapper, so a change to any property
 * goes through that wrapper before any storage call is made.
 */
open class Job : DatabaseTransactionManagement, Observable {
    
    /**
     * The optional uuid goes straight to the base constructor. Property initializers, including
     * suppresssideeffects and arrValidFieldNames, run before this body, so both exist by the time
     * the body starts. Job() with no argument is also built by recordSearch, only to read
     * tableName.
     */
    constructor(uuid: SMUUID? = null) : super(uuid) {
        // The flag is raised for the whole body. Only this class's property setters read it, and
        // they then store the value without calling setField.
        suppresssideeffects = true
        try {
            // "job" is the table that recordSearch reads through a throwaway Job(). It must match
            // the table name written literally in provideSchemaIndexes.
            tableName = "job"
            className = "Job"
        } finally {
            // finally lowers the flag even if an assignment throws. A flag left raised would stop
            // every later setter from reaching setField.
            suppresssideeffects = false
        }
    }
    
    // While set, property setters only update the observed value and skip setField()
    private var suppresssideeffects = false
    
    /**
     * _uuid holds the row key. The public uuid property reads and writes through it, and the same
     * underscore-plus-public pair is repeated for every column below.
     */
    var _uuid: Observed<SMUUID?> = Observed(null)
    open var uuid: SMUUID?
        get() {
            // The getter hands sref a closure that assigns back through this property's setter. A
            // write-back made through that closure therefore takes the same setField path as a
            // direct assignment.
            return _uuid.wrappedValue.sref({ this.uuid = it })
        }
        set(newValue) {
            // The value is stored first. setField is then called with the value read back through
            // the getter, so it receives exactly what was stored.
            _uuid.wrappedValue = newValue.sref()
            // The flag is false after construction, so from then on every assignment reaches
            // setField, including each one made by didLoadData.
            if (!suppresssideeffects) {
                setField("uuid", uuid)
            }
        }
    
    /**
     * Boolean columns start as false here and fall back to false in didLoadData. The schema
     * declares them Bool, while loading reads them as integers.
     */
    var _active: Observed<Boolean> = Observed(false)
    open var active: Boolean
        get() {
            return _active.wrappedValue
        }
        set(newValue) {
            _active.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("active", active)
            }
        }
    
    /**
     * This column is separate from created_by_staff_uuid further down. Each has its own list
     * entry, load step and schema entry, and setting one never touches the other.
     */
    var _create_by_staff_uuid: Observed<SMUUID?> = Observed(null)
    open var create_by_staff_uuid: SMUUID?
        get() {
            return _create_by_staff_uuid.wrappedValue.sref({ this.create_by_staff_uuid = it })
        }
        set(newValue) {
            _create_by_staff_uuid.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("create_by_staff_uuid", create_by_staff_uuid)
            }
        }
    
    /**
     * Date columns start as null. They stay null after loading when the stored text is missing,
     * empty, the all-zero timestamp, or does not match the expected format.
     */
    var _create_date: Observed<Date?> = Observed(null)
    open var create_date: Date?
        get() {
            return _create_date.wrappedValue.sref({ this.create_date = it })
        }
        set(newValue) {
            _create_date.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("create_date", create_date)
            }
        }
    
    var _edit_by_staff_uuid: Observed<SMUUID?> = Observed(null)
    open var edit_by_staff_uuid: SMUUID?
        get() {
            return _edit_by_staff_uuid.wrappedValue.sref({ this.edit_by_staff_uuid = it })
        }
        set(newValue) {
            _edit_by_staff_uuid.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("edit_by_staff_uuid", edit_by_staff_uuid)
            }
        }
    
    var _edit_date: Observed<Date?> = Observed(null)
    open var edit_date: Date?
        get() {
            return _edit_date.wrappedValue.sref({ this.edit_date = it })
        }
        set(newValue) {
            _edit_date.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("edit_date", edit_date)
            }
        }
    
    /**
     * Holds raw JSON text. getBadges parses it as an array of badge uuid strings on every call,
     * and nothing in this class caches the parsed list.
     */
    var _badges: Observed<String> = Observed("")
    open var badges: String
        get() {
            return _badges.wrappedValue
        }
        set(newValue) {
            _badges.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("badges", badges)
            }
        }
    
    
    /**
     * getJobDescriptionSnippet derives a short form from this full text without changing it.
     */
    var _job_description: Observed<String> = Observed("")
    open var job_description: String
        get() {
            return _job_description.wrappedValue
        }
        set(newValue) {
            _job_description.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("job_description", job_description)
            }
        }
    
    /**
     * getCompany looks up this key. When it is null, the lookup filters on an empty string
     * instead.
     */
    var _company_uuid: Observed<SMUUID?> = Observed(null)
    open var company_uuid: SMUUID?
        get() {
            return _company_uuid.wrappedValue.sref({ this.company_uuid = it })
        }
        set(newValue) {
            _company_uuid.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("company_uuid", company_uuid)
            }
        }
    
    var _unsuccessful_date: Observed<Date?> = Observed(null)
    open var unsuccessful_date: Date?
        get() {
            return _unsuccessful_date.wrappedValue.sref({ this.unsuccessful_date = it })
        }
        set(newValue) {
            _unsuccessful_date.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("unsuccessful_date", unsuccessful_date)
            }
        }
    
    /**
     * Kept as text with "" as the default. Nothing in this class generates or checks its value.
     */
    var _generated_job_id: Observed<String> = Observed("")
    open var generated_job_id: String
        get() {
            return _generated_job_id.wrappedValue
        }
        set(newValue) {
            _generated_job_id.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("generated_job_id", generated_job_id)
            }
        }
    
    var _quote_date: Observed<Date?> = Observed(null)
    open var quote_date: Date?
        get() {
            return _quote_date.wrappedValue.sref({ this.quote_date = it })
        }
        set(newValue) {
            _quote_date.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("quote_date", quote_date)
            }
        }
    
    /**
     * Amounts are kept as text. The schema declares them String and didLoadData copies the text as
     * is, so no numeric parsing or rounding happens in this class.
     */
    var _total_invoice_amount: Observed<String> = Observed("")
    open var total_invoice_amount: String
        get() {
            return _total_invoice_amount.wrappedValue
        }
        set(newValue) {
            _total_invoice_amount.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("total_invoice_amount", total_invoice_amount)
            }
        }
    
    var _payment_amount: Observed<String> = Observed("")
    open var payment_amount: String
        get() {
            return _payment_amount.wrappedValue
        }
        set(newValue) {
            _payment_amount.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("payment_amount", payment_amount)
            }
        }
    
    /**
     * This flag is independent of the geo_* text fields and of lat and lng. Assigning any of them
     * leaves the others unchanged.
     */
    var _geo_is_valid: Observed<Boolean> = Observed(false)
    open var geo_is_valid: Boolean
        get() {
            return _geo_is_valid.wrappedValue
        }
        set(newValue) {
            _geo_is_valid.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("geo_is_valid", geo_is_valid)
            }
        }
    
    /**
     * Queue-related keys and dates are stored side by side but never cross-checked here.
     * queue_expiry_date and queue_assigned_staff_uuid are separate columns.
     */
    var _queue_uuid: Observed<SMUUID?> = Observed(null)
    open var queue_uuid: SMUUID?
        get() {
            return _queue_uuid.wrappedValue.sref({ this.queue_uuid = it })
        }
        set(newValue) {
            _queue_uuid.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("queue_uuid", queue_uuid)
            }
        }
    
    var _geo_state: Observed<String> = Observed("")
    open var geo_state: String
        get() {
            return _geo_state.wrappedValue
        }
        set(newValue) {
            _geo_state.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("geo_state", geo_state)
            }
        }
    
    var _work_order_date: Observed<Date?> = Observed(null)
    open var work_order_date: Date?
        get() {
            return _work_order_date.wrappedValue.sref({ this.work_order_date = it })
        }
        set(newValue) {
            _work_order_date.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("work_order_date", work_order_date)
            }
        }
    
    /**
     * categoryName reads this key and passes it, possibly null, to Category.
     */
    var _category_uuid: Observed<SMUUID?> = Observed(null)
    open var category_uuid: SMUUID?
        get() {
            return _category_uuid.wrappedValue.sref({ this.category_uuid = it })
        }
        set(newValue) {
            _category_uuid.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("category_uuid", category_uuid)
            }
        }
    
    /**
     * Computed on each read: it builds a new Category from category_uuid, calls getData and
     * returns the name. Nothing is cached, so every access repeats the load.
     */
    open val categoryName: String
        get() {
            val category = Category(category_uuid)
            try {
                // If getData throws, the error is swallowed and the name the new Category already
                // holds is returned. No error reaches the caller.
                category.getData()
            } catch (error: Throwable) {
                // A category that fails to load still yields its (default) name
            }
            return category.name
        }
    
    var _geo_country: Observed<String> = Observed("")
    open var geo_country: String
        get() {
            return _geo_country.wrappedValue
        }
        set(newValue) {
            _geo_country.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("geo_country", geo_country)
            }
        }
    
    var _job_address: Observed<String> = Observed("")
    open var job_address: String
        get() {
            return _job_address.wrappedValue
        }
        set(newValue) {
            _job_address.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("job_address", job_address)
            }
        }
    
    /**
     * The stamp and the payment_processed flag are separate columns. Assigning one does not set
     * the other.
     */
    var _payment_processed_stamp: Observed<Date?> = Observed(null)
    open var payment_processed_stamp: Date?
        get() {
            return _payment_processed_stamp.wrappedValue.sref({ this.payment_processed_stamp = it })
        }
        set(newValue) {
            _payment_processed_stamp.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("payment_processed_stamp", payment_processed_stamp)
            }
        }
    
    var _geo_number: Observed<String> = Observed("")
    open var geo_number: String
        get() {
            return _geo_number.wrappedValue
        }
        set(newValue) {
            _geo_number.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("geo_number", geo_number)
            }
        }
    
    /**
     * completion_date has its own index (idx_completion_date) in provideSchemaIndexes.
     */
    var _completion_date: Observed<Date?> = Observed(null)
    open var completion_date: Date?
        get() {
            return _completion_date.wrappedValue.sref({ this.completion_date = it })
        }
        set(newValue) {
            _completion_date.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("completion_date", completion_date)
            }
        }
    
    var _payment_received: Observed<Boolean> = Observed(false)
    open var payment_received: Boolean
        get() {
            return _payment_received.wrappedValue
        }
        set(newValue) {
            _payment_received.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("payment_received", payment_received)
            }
        }
    
    var _payment_method: Observed<String> = Observed("")
    open var payment_method: String
        get() {
            return _payment_method.wrappedValue
        }
        set(newValue) {
            _payment_method.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("payment_method", payment_method)
            }
        }
    
    var _geo_city: Observed<String> = Observed("")
    open var geo_city: String
        get() {
            return _geo_city.wrappedValue
        }
        set(newValue) {
            _geo_city.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("geo_city", geo_city)
            }
        }
    
    var _purchase_order_number: Observed<String> = Observed("")
    open var purchase_order_number: String
        get() {
            return _purchase_order_number.wrappedValue
        }
        set(newValue) {
            _purchase_order_number.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("purchase_order_number", purchase_order_number)
            }
        }
    
    /**
     * The column is named plainly "date". It is parsed the same way as every other timestamp
     * column.
     */
    var _date: Observed<Date?> = Observed(null)
    open var date: Date?
        get() {
            return _date.wrappedValue.sref({ this.date = it })
        }
        set(newValue) {
            _date.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("date", date)
            }
        }
    
    /**
     * Free text with "" as the default. idx_status indexes it, but no value set is enforced here.
     */
    var _status: Observed<String> = Observed("")
    open var status: String
        get() {
            return _status.wrappedValue
        }
        set(newValue) {
            _status.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("status", status)
            }
        }

    var _payment_note: Observed<String> = Observed("")
    open var payment_note: String
        get() {
            return _payment_note.wrappedValue
        }
        set(newValue) {
            _payment_note.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("payment_note", payment_note)
            }
        }
    
    /**
     * Coordinates are Double, with 0.0 both as the start value and as the load default. A stored
     * 0.0 therefore cannot be told apart from a missing value.
     */
    var _lng: Observed<Double> = Observed(0.0)
    open var lng: Double
        get() {
            return _lng.wrappedValue
        }
        set(newValue) {
            _lng.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("lng", lng)
            }
        }
    
    var _mobile: Observed<String> = Observed("")
    open var mobile: String
        get() {
            return _mobile.wrappedValue
        }
        set(newValue) {
            _mobile.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("mobile", mobile)
            }
        }
    
    var _geo_postcode: Observed<String> = Observed("")
    open var geo_postcode: String
        get() {
            return _geo_postcode.wrappedValue
        }
        set(newValue) {
            _geo_postcode.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("geo_postcode", geo_postcode)
            }
        }
    
    var _lat: Observed<Double> = Observed(0.0)
    open var lat: Double
        get() {
            return _lat.wrappedValue
        }
        set(newValue) {
            _lat.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("lat", lat)
            }
        }
    
    var _work_done_description: Observed<String> = Observed("")
    open var work_done_description: String
        get() {
            return _work_done_description.wrappedValue
        }
        set(newValue) {
            _work_done_description.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("work_done_description", work_done_description)
            }
        }
    
    /**
     * The stamp is independent of payment_received. Neither setter updates the other.
     */
    var _payment_received_stamp: Observed<Date?> = Observed(null)
    open var payment_received_stamp: Date?
        get() {
            return _payment_received_stamp.wrappedValue.sref({ this.payment_received_stamp = it })
        }
        set(newValue) {
            _payment_received_stamp.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("payment_received_stamp", payment_received_stamp)
            }
        }
    
    var _payment_processed: Observed<Boolean> = Observed(false)
    open var payment_processed: Boolean
        get() {
            return _payment_processed.wrappedValue
        }
        set(newValue) {
            _payment_processed.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("payment_processed", payment_processed)
            }
        }
    
    var _geo_street: Observed<String> = Observed("")
    open var geo_street: String
        get() {
            return _geo_street.wrappedValue
        }
        set(newValue) {
            _geo_street.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("geo_street", geo_street)
            }
        }
    
    var _payment_date: Observed<Date?> = Observed(null)
    open var payment_date: Date?
        get() {
            return _payment_date.wrappedValue.sref({ this.payment_date = it })
        }
        set(newValue) {
            _payment_date.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("payment_date", payment_date)
            }
        }
    
    var _billing_address: Observed<String> = Observed("")
    open var billing_address: String
        get() {
            return _billing_address.wrappedValue
        }
        set(newValue) {
            _billing_address.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("billing_address", billing_address)
            }
        }
    
    var _payment_actioned_by_uuid: Observed<SMUUID?> = Observed(null)
    open var payment_actioned_by_uuid: SMUUID?
        get() {
            return _payment_actioned_by_uuid.wrappedValue.sref({ this.payment_actioned_by_uuid = it })
        }
        set(newValue) {
            _payment_actioned_by_uuid.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("payment_actioned_by_uuid", payment_actioned_by_uuid)
            }
        }
    
    var _queue_expiry_date: Observed<Date?> = Observed(null)
    open var queue_expiry_date: Date?
        get() {
            return _queue_expiry_date.wrappedValue.sref({ this.queue_expiry_date = it })
        }
        set(newValue) {
            _queue_expiry_date.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("queue_expiry_date", queue_expiry_date)
            }
        }
    
    /**
     * job_is_scheduled_until_stamp is indexed by idx_job_is_scheduled_until_stamp.
     */
    var _job_is_scheduled_until_stamp: Observed<Date?> = Observed(null)
    open var job_is_scheduled_until_stamp: Date?
        get() {
            return _job_is_scheduled_until_stamp.wrappedValue.sref({ this.job_is_scheduled_until_stamp = it })
        }
        set(newValue) {
            _job_is_scheduled_until_stamp.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("job_is_scheduled_until_stamp", job_is_scheduled_until_stamp)
            }
        }
    
    /**
     * The invoice_sent flag and invoice_sent_stamp are independent columns. Assigning one leaves
     * the other as it was.
     */
    var _invoice_sent: Observed<Boolean> = Observed(false)
    open var invoice_sent: Boolean
        get() {
            return _invoice_sent.wrappedValue
        }
        set(newValue) {
            _invoice_sent.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("invoice_sent", invoice_sent)
            }
        }
    
    var _invoice_sent_stamp: Observed<Date?> = Observed(null)
    open var invoice_sent_stamp: Date?
        get() {
            return _invoice_sent_stamp.wrappedValue.sref({ this.invoice_sent_stamp = it })
        }
        set(newValue) {
            _invoice_sent_stamp.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("invoice_sent_stamp", invoice_sent_stamp)
            }
        }
    
    /**
     * The ready_to_invoice flag and its stamp follow the same pattern: separate columns, each with
     * its own setField call.
     */
    var _ready_to_invoice: Observed<Boolean> = Observed(false)
    open var ready_to_invoice: Boolean
        get() {
            return _ready_to_invoice.wrappedValue
        }
        set(newValue) {
            _ready_to_invoice.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("ready_to_invoice", ready_to_invoice)
            }
        }
    
    var _ready_to_invoice_stamp: Observed<Date?> = Observed(null)
    open var ready_to_invoice_stamp: Date?
        get() {
            return _ready_to_invoice_stamp.wrappedValue.sref({ this.ready_to_invoice_stamp = it })
        }
        set(newValue) {
            _ready_to_invoice_stamp.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("ready_to_invoice_stamp", ready_to_invoice_stamp)
            }
        }
    
    /**
     * isNetworkJob is derived from this key alone.
     */
    var _active_network_request_uuid: Observed<SMUUID?> = Observed(null)
    open var active_network_request_uuid: SMUUID?
        get() {
            return _active_network_request_uuid.wrappedValue.sref({ this.active_network_request_uuid = it })
        }
        set(newValue) {
            _active_network_request_uuid.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("active_network_request_uuid", active_network_request_uuid)
            }
        }
    
    var _service_uuid: Observed<SMUUID?> = Observed(null)
    open var service_uuid: SMUUID?
        get() {
            return _service_uuid.wrappedValue.sref({ this.service_uuid = it })
        }
        set(newValue) {
            _service_uuid.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("service_uuid", service_uuid)
            }
        }
    
    /**
     * Held as raw text. This class never parses it, unlike badges.
     */
    var _service_data_json: Observed<String> = Observed("")
    open var service_data_json: String
        get() {
            return _service_data_json.wrappedValue
        }
        set(newValue) {
            _service_data_json.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("service_data_json", service_data_json)
            }
        }
    
    /**
     * Also raw text with no parsing in this class. It defaults to "" when the row has no text for
     * it.
     */
    var _related_knowledge_articles_json: Observed<String> = Observed("")
    open var related_knowledge_articles_json: String
        get() {
            return _related_knowledge_articles_json.wrappedValue
        }
        set(newValue) {
            _related_knowledge_articles_json.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("related_knowledge_articles_json", related_knowledge_articles_json)
            }
        }
    
    var _queue_assigned_staff_uuid: Observed<SMUUID?> = Observed(null)
    open var queue_assigned_staff_uuid: SMUUID?
        get() {
            return _queue_assigned_staff_uuid.wrappedValue.sref({ this.queue_assigned_staff_uuid = it })
        }
        set(newValue) {
            _queue_assigned_staff_uuid.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("queue_assigned_staff_uuid", queue_assigned_staff_uuid)
            }
        }
    
    /**
     * The flag, stamp and text for the customer response are three separate columns. Loading fills
     * each one on its own.
     */
    var _customer_response_requires_action: Observed<Boolean> = Observed(false)
    open var customer_response_requires_action: Boolean
        get() {
            return _customer_response_requires_action.wrappedValue
        }
        set(newValue) {
            _customer_response_requires_action.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("customer_response_requires_action", customer_response_requires_action)
            }
        }
    
    var _customer_response_stamp: Observed<Date?> = Observed(null)
    open var customer_response_stamp: Date?
        get() {
            return _customer_response_stamp.wrappedValue.sref({ this.customer_response_stamp = it })
        }
        set(newValue) {
            _customer_response_stamp.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("customer_response_stamp", customer_response_stamp)
            }
        }
    
    var _customer_response_text: Observed<String> = Observed("")
    open var customer_response_text: String
        get() {
            return _customer_response_text.wrappedValue
        }
        set(newValue) {
            _customer_response_text.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("customer_response_text", customer_response_text)
            }
        }
    
    var _quote_sent: Observed<Boolean> = Observed(false)
    open var quote_sent: Boolean
        get() {
            return _quote_sent.wrappedValue
        }
        set(newValue) {
            _quote_sent.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("quote_sent", quote_sent)
            }
        }
    
    var _quote_sent_stamp: Observed<Date?> = Observed(null)
    open var quote_sent_stamp: Date?
        get() {
            return _quote_sent_stamp.wrappedValue.sref({ this.quote_sent_stamp = it })
        }
        set(newValue) {
            _quote_sent_stamp.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("quote_sent_stamp", quote_sent_stamp)
            }
        }
    
    /**
     * The flag, the two coordinates and the radius are separate columns. All numeric parts default
     * to 0.0, and nothing here checks that the flag agrees with them.
     */
    var _shadow_location_is_valid: Observed<Boolean> = Observed(false)
    open var shadow_location_is_valid: Boolean
        get() {
            return _shadow_location_is_valid.wrappedValue
        }
        set(newValue) {
            _shadow_location_is_valid.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("shadow_location_is_valid", shadow_location_is_valid)
            }
        }
    
    var _shadow_location_lat: Observed<Double> = Observed(0.0)
    open var shadow_location_lat: Double
        get() {
            return _shadow_location_lat.wrappedValue
        }
        set(newValue) {
            _shadow_location_lat.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("shadow_location_lat", shadow_location_lat)
            }
        }
    
    var _shadow_location_lng: Observed<Double> = Observed(0.0)
    open var shadow_location_lng: Double
        get() {
            return _shadow_location_lng.wrappedValue
        }
        set(newValue) {
            _shadow_location_lng.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("shadow_location_lng", shadow_location_lng)
            }
        }
    
    var _shadow_location_radius_meters: Observed<Double> = Observed(0.0)
    open var shadow_location_radius_meters: Double
        get() {
            return _shadow_location_radius_meters.wrappedValue
        }
        set(newValue) {
            _shadow_location_radius_meters.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("shadow_location_radius_meters", shadow_location_radius_meters)
            }
        }
    
    /**
     * This column is distinct from create_by_staff_uuid near the top. Both are listed, loaded and
     * declared in the schema.
     */
    var _created_by_staff_uuid: Observed<SMUUID?> = Observed(null)
    open var created_by_staff_uuid: SMUUID?
        get() {
            return _created_by_staff_uuid.wrappedValue.sref({ this.created_by_staff_uuid = it })
        }
        set(newValue) {
            _created_by_staff_uuid.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("created_by_staff_uuid", created_by_staff_uuid)
            }
        }
    
    var _completion_actioned_by_uuid: Observed<SMUUID?> = Observed(null)
    open var completion_actioned_by_uuid: SMUUID?
        get() {
            return _completion_actioned_by_uuid.wrappedValue.sref({ this.completion_actioned_by_uuid = it })
        }
        set(newValue) {
            _completion_actioned_by_uuid.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("completion_actioned_by_uuid", completion_actioned_by_uuid)
            }
        }
    
    // MARK: -> Relationships
    
    open fun getJobContacts() : Array<JobContact> {
        // Builds a filter on job_uuid equal to this job's uuid string, or an empty string when
        // uuid is null. Every call runs a fresh search.
        val filter = ObjectFilter()
        filter.setFieldFilter("job_uuid", uuid?.toStringValue() ?: "")
        return JobContact.recordSearch(filter).sref()
    }
    
    /**
     * No contacts gives null. Exactly one contact returns it whatever its type. With several, the
     * first whose type is "JOB" is returned, or null if none has that type; for example, contacts
     * typed SITE then JOB yield the JOB one.
     */
    open fun getPrimaryJobContact() : JobContact? {
        val jobContacts = getJobContacts()
        if(jobContacts.count == 1) {
            return getJobContacts().first
        } else if (jobContacts.count > 0) {
            //Load Job Primary contact by default
            return jobContacts.filter { it.type == "JOB" }.first
        }
        return null
    }
    
    /**
     * Filters Company records on uuid and takes the first match. No match, including when
     * company_uuid is null, gives null.
     */
    open fun getCompany() : Company? {
        var company : Company? = null
        
        val filter = ObjectFilter()
        filter.setFieldFilter("uuid", company_uuid?.toStringValue() ?: "")
        val arr_data = Company.recordSearch(filter)
        // We are filtering by uuid, so we know it should only find one object [0]
        if(arr_data.count > 0) {
            // Ok
            company = arr_data.first
        }
        
        return company
    }
    
    /**
     * Returns "" both when no company is found and when its name is null, so callers cannot tell
     * these two cases apart.
     */
    open fun getCompanyName() : String {
        val company = getCompany()
        if(company != null) {
            return company.name ?: ""
        }
        return ""
    }
    
    // MARK: -> Methods
    
    open fun getJobDescriptionSnippet() : String {
        // Grab first sentence or line only.  Have hard limit so work with large amounts of data.
        var strJobDescr = job_description
        // The cut to 255 characters happens before the search, so a period or newline beyond that
        // point is never seen. For example, 300 characters with neither returns the first 255.
        val maxLength = 255 // stop at 255 characters
        if(strJobDescr.count > maxLength) {
            strJobDescr = String(strJobDescr.prefix(maxLength))
        }
        // Has . (sentence) or line end
        val firstPeriodLocation : Int? = strJobDescr.firstIndex('.')
        val firstLineLocation : Int? = strJobDescr.firstIndex('\n')
        // When both separators exist, the earlier one wins. For "Fix leak. Then paint\nmore", '.'
        // is at 8 and '\n' at 20, giving "Fix leak". The separator itself is never included, and
        // text starting with '.' gives "".
        if(firstPeriodLocation != null && firstLineLocation != null) {
            strJobDescr = String(strJobDescr[0 until min(firstPeriodLocation, firstLineLocation)])
        } else if(firstPeriodLocation != null) {
            strJobDescr = String(strJobDescr[0 until firstPeriodLocation])
        } else if(firstLineLocation != null) {
            strJobDescr = String(strJobDescr[0 until firstLineLocation])
        }
        // An empty description, or one with no separator within 255 characters, comes back
        // unchanged apart from the length cut.
        return strJobDescr
    }
    
    /**
     * Turns the badges JSON into loaded Badge objects, in list order. Any badge that cannot be
     * loaded is left out.
     */
    open fun getBadges() : Array<Badge> {
        val strBadgeUUIDs = this.badges
        
        // Parse strBadgeUUIDs
        // plain strings need to be converted to objects
        var jObject : Any? = null
        try {
            // A parse error is swallowed and leaves jObject null, which the cast below turns into
            // an empty result.
            jObject = objectFromJSONString(strBadgeUUIDs)
        } catch (error: Throwable) {
            // Unparseable badge data is treated as no badges
        }
        // Anything other than an array of strings, such as an object, a number or an empty string,
        // fails this cast. The method then returns an empty array.
        val arrBadgeUUIDs = (jObject as? Array<String>).sref()
        if(arrBadgeUUIDs == null) {
            return arrayOf()
        }
        
        // Logs the uuid count and list to the console on every call.
        print("badges ${arrBadgeUUIDs.count}, badgeUUIDs: ${arrBadgeUUIDs}")
        
        // Peel off the badge object
        return arrBadgeUUIDs.compactMap { badgeUUID ->
            val newBadge = Badge(SMUUID(badgeUUID))
            // Each uuid is loaded on its own. A badge whose getData throws is reported through
            // ErrorReportController and dropped, so ["a","b"] with b failing yields one badge.
            try {
                newBadge.getData()
                print(newBadge.name)
                print(newBadge.file_name)
                return@compactMap newBadge
            } catch (error: Throwable) {
                @Suppress("NAME_SHADOWING") val error = error.aserror()
                ErrorReportController.report("Job.getBadges() failed " + error.localizedDescription)
                return@compactMap null
            }
        }
    }
    
    // MARK: -> Form Data
    
    open fun getFormBadges() : Array<Badge> {
        // Keeps only badges whose regarding_form_uuid is non-null. Because it calls getBadges,
        // every badge is parsed and loaded again on each call.
        return getBadges().compactMap { badge ->
            if(badge.regarding_form_uuid != null && badge.regarding_form_uuid != null) {
                return@compactMap badge
            }
            return@compactMap null
        }
    }
    
    open val isNetworkJob: Boolean
        get() {
            // A null request uuid means the job is not a network job.
            val requestUUID = active_network_request_uuid.sref()
            if(requestUUID == null) {
                return false
            }
            // A non-null uuid counts only when its string form is non-empty.
            return !requestUUID.toStringValue().isEmpty
        }
    
    // MARK: -> Model
    
    override fun setField(strFieldName: String , strFieldValue: String) {
        // Each overload first checks the name against arrValidFieldNames. An unknown name is
        // logged with DLog and dropped before the base class sees it, so a property added without
        // a list entry would never be saved through setField.
        if(arrValidFieldNames.contains(strFieldName) == false) {
            DLog("Skipping Invalid SetField() for " + strFieldName)
            return
        }
        super.setField(strFieldName, strFieldValue)
    }
    
    /**
     * No property in this class is an Int. The same name check still applies to any caller of this
     * overload.
     */
    override fun setField(strFieldName: String, intFieldValue: Int) {
        if(arrValidFieldNames.contains(strFieldName) == false) {
            DLog("Skipping Invalid SetField() for " + strFieldName)
            return
        }
        super.setField(strFieldName, intFieldValue)
    }
    
    /**
     * lat, lng and the shadow_location_* numbers reach storage through this overload.
     */
    override fun setField(strFieldName: String,  fltFieldValue: Double) {
        if(arrValidFieldNames.contains(strFieldName) == false) {
            DLog("Skipping Invalid SetField() for " + strFieldName)
            return
        }
        super.setField(strFieldName, fltFieldValue)
    }
    
    /**
     * UUID properties pass through here. A null value is forwarded unchanged once the name passes
     * the check.
     */
    override fun setField(strFieldName: String , fieldValue: SMUUID?) {
        if(arrValidFieldNames.contains(strFieldName) == false) {
            DLog("Skipping Invalid SetField() for " + strFieldName)
            return
        }
        super.setField(strFieldName, fieldValue)
    }
    
    /**
     * Boolean columns such as active and invoice_sent arrive here. The check is identical to the
     * other overloads.
     */
    override fun setField(strFieldName: String , fieldValue: Boolean) {
        if(arrValidFieldNames.contains(strFieldName) == false) {
            DLog("Skipping Invalid SetField() for " + strFieldName)
            return
        }
        super.setField(strFieldName, fieldValue)
    }
    
    /**
     * Every Date? property uses this overload. A null date is forwarded unchanged once the name
     * check passes.
     */
    override fun setField(strFieldName: String , dateFieldValue: Date?) {
        if(arrValidFieldNames.contains(strFieldName) == false) {
            DLog("Skipping Invalid SetField() for " + strFieldName)
            return
        }
        super.setField(strFieldName, dateFieldValue)
    }
    
    // Valid field names
    private val arrValidFieldNames = arrayOf(
        "uuid",
        "active",
        "create_by_staff_uuid",
        "create_date",
        "edit_by_staff_uuid",
        "edit_date",
        "badges",
        "job_description",
        "company_uuid",
        "unsuccessful_date",
        "generated_job_id",
        "quote_date",
        "total_invoice_amount",
        "payment_amount",
        "geo_is_valid",
        "queue_uuid",
        "geo_state",
        "work_order_date",
        "category_uuid",
        "geo_country",
        "job_address",
        "payment_processed_stamp",
        "geo_number",
        "completion_date",
        "payment_received",
        "payment_method",
        "geo_city",
        "purchase_order_number",
        "date",
        "status",
        "payment_note",
        "lng",
        "mobile",
        "geo_postcode",
        "lat",
        "work_done_description",
        "payment_received_stamp",
        "payment_processed",
        "geo_street",
        "payment_date",
        "billing_address",
        "payment_actioned_by_uuid",
        "queue_expiry_date",
        "job_is_scheduled_until_stamp",
        "invoice_sent",
        "invoice_sent_stamp",
        "ready_to_invoice",
        "ready_to_invoice_stamp",
        "active_network_request_uuid",
        "service_uuid",
        "service_data_json",
        "related_knowledge_articles_json",
        "queue_assigned_staff_uuid",
        "customer_response_requires_action",
        "customer_response_stamp",
        "customer_response_text",
        "quote_sent",
        "quote_sent_stamp",
        "shadow_location_is_valid",
        "shadow_location_lat",
        "shadow_location_lng",
        "shadow_location_radius_meters",
        "created_by_staff_uuid",
        "completion_actioned_by_uuid"
    )
    
    /**
     * Rebuilds every property from dictData, the raw row. Conversion follows five patterns: UUID
     * text becomes SMUUID or null, integers above zero become true, timestamp text is parsed or
     * becomes null, floats are widened to Double or become 0.0, and text falls back to "". Each
     * assignment uses the public setter and so also calls setField.
     */
    override fun didLoadData() {
        // A missing value and an empty string both give null. Any other text goes to SMUUID as is,
        // with no format check here.
        this.uuid = run {
            val uuidString = dictData["uuid"]?.textValue
            if (uuidString != null) {
                if (uuidString != "") {
                    return@run SMUUID(uuidString)
                }
                return@run null
            }
            null
        }
        
        active = run {
            val v = dictData["active"]?.integerValue
            if (v != null) {
                // For example, 1 or 2 give true, while 0, a negative number or a missing value
                // give false.
                return@run (v > 0L)
            }
            false
        }
        
        create_by_staff_uuid = run {
            val uuidString = dictData["create_by_staff_uuid"]?.textValue
            if (uuidString != null) {
                if (uuidString != "") {
                    return@run SMUUID(uuidString)
                }
                return@run null
            }
            null
        }
        
        create_date = run {
            val strValue = dictData["create_date"]?.textValue
            // Empty text and the all-zero timestamp count as no date. Other text is parsed with
            // the KJSONCompatibleDateTimeFormatKey pattern, and DateFormatter returns null for
            // text that does not match, so a malformed date ends up null rather than throwing.
            if (strValue != null && strValue != "" && strValue != "0000-00-00 00:00:00") {
                // A new formatter is built for each date column on every load. Nothing is shared
                // between the steps.
                val dtmFormatter = DateFormatter()
                dtmFormatter.dateFormat = KJSONCompatibleDateTimeFormatKey
                return@run dtmFormatter.date(strValue)
            }
            null
        }
        
        edit_by_staff_uuid = run {
            val uuidString = dictData["edit_by_staff_uuid"]?.textValue
            if (uuidString != null) {
                if (uuidString != "") {
                    return@run SMUUID(uuidString)
                }
                return@run null
            }
            null
        }
        
        edit_date = run {
            val strValue = dictData["edit_date"]?.textValue
            if (strValue != null && strValue != "" && strValue != "0000-00-00 00:00:00") {
                val dtmFormatter = DateFormatter()
                dtmFormatter.dateFormat = KJSONCompatibleDateTimeFormatKey
                return@run dtmFormatter.date(strValue)
            }
            null
        }
        
        // Text columns fall back to "" when the key is absent or textValue is null. The badges
        // JSON is copied here without being validated.
        badges = dictData["badges"]?.textValue ?: ""
        job_description = dictData["job_description"]?.textValue ?: ""
        
        company_uuid = run {
            val uuidString = dictData["company_uuid"]?.textValue
            if (uuidString != null) {
                if (uuidString != "") {
                    return@run SMUUID(uuidString)
                }
                return@run null
            }
            null
        }
        
        unsuccessful_date = run {
            val strValue = dictData["unsuccessful_date"]?.textValue
            if (strValue != null && strValue != "" && strValue != "0000-00-00 00:00:00") {
                val dtmFormatter = DateFormatter()
                dtmFormatter.dateFormat = KJSONCompatibleDateTimeFormatKey
                return@run dtmFormatter.date(strValue)
            }
            null
        }
        
        generated_job_id = dictData["generated_job_id"]?.textValue ?: ""
        
        quote_date = run {
            val strValue = dictData["quote_date"]?.textValue
            if (strValue != null && strValue != "" && strValue != "0000-00-00 00:00:00") {
                val dtmFormatter = DateFormatter()
                dtmFormatter.dateFormat = KJSONCompatibleDateTimeFormatKey
                return@run dtmFormatter.date(strValue)
            }
            null
        }
        
        // Amounts are copied as text with no numeric check, which matches their String schema
        // type.
        total_invoice_amount = dictData["total_invoice_amount"]?.textValue ?: ""
        payment_amount = dictData["payment_amount"]?.textValue ?: ""
        
        geo_is_valid = run {
            val v = dictData["geo_is_valid"]?.integerValue
            if (v != null) {
                return@run (v > 0L)
            }
            false
        }
        
        queue_uuid = run {
            val uuidString = dictData["queue_uuid"]?.textValue
            if (uuidString != null) {
                if (uuidString != "") {
                    return@run SMUUID(uuidString)
                }
                return@run null
            }
            null
        }
        
        geo_state = dictData["geo_state"]?.textValue ?: ""
        
        work_order_date = run {
            val strValue = dictData["work_order_date"]?.textValue
            if (strValue != null && strValue != "" && strValue != "0000-00-00 00:00:00") {
                val dtmFormatter = DateFormatter()
                dtmFormatter.dateFormat = KJSONCompatibleDateTimeFormatKey
                return@run dtmFormatter.date(strValue)
            }
            null
        }
        
        // The same empty-to-null rule as uuid applies, so categoryName later receives null for an
        // empty stored key.
        category_uuid = run {
            val uuidString = dictData["category_uuid"]?.textValue
            if (uuidString != null) {
                if (uuidString != "") {
                    return@run SMUUID(uuidString)
                }
                return@run null
            }
            null
        }
        
        geo_country = dictData["geo_country"]?.textValue ?: ""
        job_address = dictData["job_address"]?.textValue ?: ""
        
        payment_processed_stamp = run {
            val strValue = dictData["payment_processed_stamp"]?.textValue
            if (strValue != null && strValue != "" && strValue != "0000-00-00 00:00:00") {
                val dtmFormatter = DateFormatter()
                dtmFormatter.dateFormat = KJSONCompatibleDateTimeFormatKey
                return@run dtmFormatter.date(strValue)
            }
            null
        }
        
        geo_number = dictData["geo_number"]?.textValue ?: ""
        
        completion_date = run {
            val strValue = dictData["completion_date"]?.textValue
            if (strValue != null && strValue != "" && strValue != "0000-00-00 00:00:00") {
                val dtmFormatter = DateFormatter()
                dtmFormatter.dateFormat = KJSONCompatibleDateTimeFormatKey
                return@run dtmFormatter.date(strValue)
            }
            null
        }
        
        payment_received = run {
            val v = dictData["payment_received"]?.integerValue
            if (v != null) {
                return@run (v > 0L)
            }
            false
        }
        
        payment_method = dictData["payment_method"]?.textValue ?: ""
        geo_city = dictData["geo_city"]?.textValue ?: ""
        purchase_order_number = dictData["purchase_order_number"]?.textValue ?: ""
        
        date = run {
            val strValue = dictData["date"]?.textValue
            if (strValue != null && strValue != "" && strValue != "0000-00-00 00:00:00") {
                val dtmFormatter = DateFormatter()
                dtmFormatter.dateFormat = KJSONCompatibleDateTimeFormatKey
                return@run dtmFormatter.date(strValue)
            }
            null
        }
        
        status = dictData["status"]?.textValue ?: ""
        payment_note = dictData["payment_note"]?.textValue ?: ""
        // floatValue is widened to Double, and a null gives 0.0.
        lng = dictData["lng"]?.floatValue?.let { Double(it) } ?: 0.0
        mobile = dictData["mobile"]?.textValue ?: ""
        geo_postcode = dictData["geo_postcode"]?.textValue ?: ""
        lat = dictData["lat"]?.floatValue?.let { Double(it) } ?: 0.0
        work_done_description = dictData["work_done_description"]?.textValue ?: ""
        
        payment_received_stamp = run {
            val strValue = dictData["payment_received_stamp"]?.textValue
            if (strValue != null && strValue != "" && strValue != "0000-00-00 00:00:00") {
                val dtmFormatter = DateFormatter()
                dtmFormatter.dateFormat = KJSONCompatibleDateTimeFormatKey
                return@run dtmFormatter.date(strValue)
            }
            null
        }
        
        payment_processed = run {
            val v = dictData["payment_processed"]?.integerValue
            if (v != null) {
                return@run (v > 0L)
            }
            false
        }
        
        geo_street = dictData["geo_street"]?.textValue ?: ""
        
        payment_date = run {
            val strValue = dictData["payment_date"]?.textValue
            if (strValue != null && strValue != "" && strValue != "0000-00-00 00:00:00") {
                val dtmFormatter = DateFormatter()
                dtmFormatter.dateFormat = KJSONCompatibleDateTimeFormatKey
                return@run dtmFormatter.date(strValue)
            }
            null
        }
        
        // Addresses and geo text fields are copied independently. Nothing here builds one from the
        // others.
        billing_address = dictData["billing_address"]?.textValue ?: ""
        
        payment_actioned_by_uuid = run {
            val uuidString = dictData["payment_actioned_by_uuid"]?.textValue
            if (uuidString != null) {
                if (uuidString != "") {
                    return@run SMUUID(uuidString)
                }
                return@run null
            }
            null
        }
        
        queue_expiry_date = run {
            val strValue = dictData["queue_expiry_date"]?.textValue
            if (strValue != null && strValue != "" && strValue != "0000-00-00 00:00:00") {
                val dtmFormatter = DateFormatter()
                dtmFormatter.dateFormat = KJSONCompatibleDateTimeFormatKey
                return@run dtmFormatter.date(strValue)
            }
            null
        }
        
        job_is_scheduled_until_stamp = run {
            val strValue = dictData["job_is_scheduled_until_stamp"]?.textValue
            if (strValue != null && strValue != "" && strValue != "0000-00-00 00:00:00") {
                val dtmFormatter = DateFormatter()
                dtmFormatter.dateFormat = KJSONCompatibleDateTimeFormatKey
                return@run dtmFormatter.date(strValue)
            }
            null
        }
        
        invoice_sent = run {
            val v = dictData["invoice_sent"]?.integerValue
            if (v != null) {
                return@run (v > 0L)
            }
            false
        }
        
        invoice_sent_stamp = run {
            val strValue = dictData["invoice_sent_stamp"]?.textValue
            if (strValue != null && strValue != "" && strValue != "0000-00-00 00:00:00") {
                val dtmFormatter = DateFormatter()
                dtmFormatter.dateFormat = KJSONCompatibleDateTimeFormatKey
                return@run dtmFormatter.date(strValue)
            }
            null
        }
        
        ready_to_invoice = run {
            val v = dictData["ready_to_invoice"]?.integerValue
            if (v != null) {
                return@run (v > 0L)
            }
            false
        }
        
        ready_to_invoice_stamp = run {
            val strValue = dictData["ready_to_invoice_stamp"]?.textValue
            if (strValue != null && strValue != "" && strValue != "0000-00-00 00:00:00") {
                val dtmFormatter = DateFormatter()
                dtmFormatter.dateFormat = KJSONCompatibleDateTimeFormatKey
                return@run dtmFormatter.date(strValue)
            }
            null
        }
        
        active_network_request_uuid = run {
            val uuidString = dictData["active_network_request_uuid"]?.textValue
            if (uuidString != null) {
                if (uuidString != "") {
                    return@run SMUUID(uuidString)
                }
                return@run null
            }
            null
        }
        
        service_uuid = run {
            val uuidString = dictData["service_uuid"]?.textValue
            if (uuidString != null) {
                if (uuidString != "") {
                    return@run SMUUID(uuidString)
                }
                return@run null
            }
            null
        }
        
        // JSON columns are copied as text and are not parsed during loading.
        service_data_json = dictData["service_data_json"]?.textValue ?: ""
        related_knowledge_articles_json = dictData["related_knowledge_articles_json"]?.textValue ?: ""
        
        queue_assigned_staff_uuid = run {
            val uuidString = dictData["queue_assigned_staff_uuid"]?.textValue
            if (uuidString != null) {
                if (uuidString != "") {
                    return@run SMUUID(uuidString)
                }
                return@run null
            }
            null
        }
        
        customer_response_requires_action = run {
            val v = dictData["customer_response_requires_action"]?.integerValue
            if (v != null) {
                return@run (v > 0L)
            }
            false
        }
        
        customer_response_stamp = run {
            val strValue = dictData["customer_response_stamp"]?.textValue
            if (strValue != null && strValue != "" && strValue != "0000-00-00 00:00:00") {
                val dtmFormatter = DateFormatter()
                dtmFormatter.dateFormat = KJSONCompatibleDateTimeFormatKey
                return@run dtmFormatter.date(strValue)
            }
            null
        }
        
        customer_response_text = dictData["customer_response_text"]?.textValue ?: ""
        
        quote_sent = run {
            val v = dictData["quote_sent"]?.integerValue
            if (v != null) {
                return@run (v > 0L)
            }
            false
        }
        
        quote_sent_stamp = run {
            val strValue = dictData["quote_sent_stamp"]?.textValue
            if (strValue != null && strValue != "" && strValue != "0000-00-00 00:00:00") {
                val dtmFormatter = DateFormatter()
                dtmFormatter.dateFormat = KJSONCompatibleDateTimeFormatKey
                return@run dtmFormatter.date(strValue)
            }
            null
        }
        
        shadow_location_is_valid = run {
            val v = dictData["shadow_location_is_valid"]?.integerValue
            if (v != null) {
                return@run (v > 0L)
            }
            false
        }
        
        // The three shadow location numbers use the same float-to-Double rule as lat and lng.
        shadow_location_lat = dictData["shadow_location_lat"]?.floatValue?.let { Double(it) } ?: 0.0
        shadow_location_lng = dictData["shadow_location_lng"]?.floatValue?.let { Double(it) } ?: 0.0
        shadow_location_radius_meters = dictData["shadow_location_radius_meters"]?.floatValue?.let { Double(it) } ?: 0.0
        
        created_by_staff_uuid = run {
            val uuidString = dictData["created_by_staff_uuid"]?.textValue
            if (uuidString != null) {
                if (uuidString != "") {
                    return@run SMUUID(uuidString)
                }
                return@run null
            }
            null
        }
        
        // This is the last step. No step reads another property, so the order only decides the
        // order of the setField calls.
        completion_actioned_by_uuid = run {
            val uuidString = dictData["completion_actioned_by_uuid"]?.textValue
            if (uuidString != null) {
                if (uuidString != "") {
                    return@run SMUUID(uuidString)
                }
                return@run null
            }
            null
        }
        
    }
    
    // Setup Tables
    override fun provideSchemaFields() : Array<DTMSchemaField> {
        // Starts from the base class list and appends one entry per column, in the same order as
        // arrValidFieldNames. UUID, Timestamp and String columns are loaded from textValue, Bool
        // from integerValue and Float from floatValue.
        var arrSchemaFields = super.provideSchemaFields()
        arrSchemaFields.append(DTMSchemaField("uuid", DTMSchemaFieldType.UUID))
        arrSchemaFields.append(DTMSchemaField("active", DTMSchemaFieldType.Bool))
        arrSchemaFields.append(DTMSchemaField("create_by_staff_uuid", DTMSchemaFieldType.UUID))
        arrSchemaFields.append(DTMSchemaField("create_date", DTMSchemaFieldType.Timestamp))
        arrSchemaFields.append(DTMSchemaField("edit_by_staff_uuid", DTMSchemaFieldType.UUID))
        arrSchemaFields.append(DTMSchemaField("edit_date", DTMSchemaFieldType.Timestamp))
        arrSchemaFields.append(DTMSchemaField("badges", DTMSchemaFieldType.String))
        arrSchemaFields.append(DTMSchemaField("job_description", DTMSchemaFieldType.String))
        arrSchemaFields.append(DTMSchemaField("company_uuid", DTMSchemaFieldType.UUID))
        arrSchemaFields.append(DTMSchemaField("unsuccessful_date", DTMSchemaFieldType.Timestamp))
        arrSchemaFields.append(DTMSchemaField("generated_job_id", DTMSchemaFieldType.String))
        arrSchemaFields.append(DTMSchemaField("quote_date", DTMSchemaFieldType.Timestamp))
        arrSchemaFields.append(DTMSchemaField("total_invoice_amount", DTMSchemaFieldType.String))
        arrSchemaFields.append(DTMSchemaField("payment_amount", DTMSchemaFieldType.String))
        arrSchemaFields.append(DTMSchemaField("geo_is_valid", DTMSchemaFieldType.Bool))
        arrSchemaFields.append(DTMSchemaField("queue_uuid", DTMSchemaFieldType.UUID))
        arrSchemaFields.append(DTMSchemaField("geo_state", DTMSchemaFieldType.String))
        arrSchemaFields.append(DTMSchemaField("work_order_date", DTMSchemaFieldType.Timestamp))
        arrSchemaFields.append(DTMSchemaField("category_uuid", DTMSchemaFieldType.UUID))
        arrSchemaFields.append(DTMSchemaField("geo_country", DTMSchemaFieldType.String))
        arrSchemaFields.append(DTMSchemaField("job_address", DTMSchemaFieldType.String))
        arrSchemaFields.append(DTMSchemaField("payment_processed_stamp", DTMSchemaFieldType.Timestamp))
        arrSchemaFields.append(DTMSchemaField("geo_number", DTMSchemaFieldType.String))
        arrSchemaFields.append(DTMSchemaField("completion_date", DTMSchemaFieldType.Timestamp))
        arrSchemaFields.append(DTMSchemaField("payment_received", DTMSchemaFieldType.Bool))
        arrSchemaFields.append(DTMSchemaField("payment_method", DTMSchemaFieldType.String))
        arrSchemaFields.append(DTMSchemaField("geo_city", DTMSchemaFieldType.String))
        arrSchemaFields.append(DTMSchemaField("purchase_order_number", DTMSchemaFieldType.String))
        arrSchemaFields.append(DTMSchemaField("date", DTMSchemaFieldType.Timestamp))
        arrSchemaFields.append(DTMSchemaField("status", DTMSchemaFieldType.String))
        arrSchemaFields.append(DTMSchemaField("payment_note", DTMSchemaFieldType.String))
        arrSchemaFields.append(DTMSchemaField("lng", DTMSchemaFieldType.Float))
        arrSchemaFields.append(DTMSchemaField("mobile", DTMSchemaFieldType.String))
        arrSchemaFields.append(DTMSchemaField("geo_postcode", DTMSchemaFieldType.String))
        arrSchemaFields.append(DTMSchemaField("lat", DTMSchemaFieldType.Float))
        arrSchemaFields.append(DTMSchemaField("work_done_description", DTMSchemaFieldType.String))
        arrSchemaFields.append(DTMSchemaField("payment_received_stamp", DTMSchemaFieldType.Timestamp))
        arrSchemaFields.append(DTMSchemaField("payment_processed", DTMSchemaFieldType.Bool))
        arrSchemaFields.append(DTMSchemaField("geo_street", DTMSchemaFieldType.String))
        arrSchemaFields.append(DTMSchemaField("payment_date", DTMSchemaFieldType.Timestamp))
        arrSchemaFields.append(DTMSchemaField("billing_address", DTMSchemaFieldType.String))
        arrSchemaFields.append(DTMSchemaField("payment_actioned_by_uuid", DTMSchemaFieldType.UUID))
        arrSchemaFields.append(DTMSchemaField("queue_expiry_date", DTMSchemaFieldType.Timestamp))
        arrSchemaFields.append(DTMSchemaField("job_is_scheduled_until_stamp", DTMSchemaFieldType.Timestamp))
        arrSchemaFields.append(DTMSchemaField("invoice_sent", DTMSchemaFieldType.Bool))
        arrSchemaFields.append(DTMSchemaField("invoice_sent_stamp", DTMSchemaFieldType.Timestamp))
        arrSchemaFields.append(DTMSchemaField("ready_to_invoice", DTMSchemaFieldType.Bool))
        arrSchemaFields.append(DTMSchemaField("ready_to_invoice_stamp", DTMSchemaFieldType.Timestamp))
        arrSchemaFields.append(DTMSchemaField("active_network_request_uuid", DTMSchemaFieldType.UUID))
        arrSchemaFields.append(DTMSchemaField("service_uuid", DTMSchemaFieldType.UUID))
        arrSchemaFields.append(DTMSchemaField("service_data_json", DTMSchemaFieldType.String))
        arrSchemaFields.append(DTMSchemaField("related_knowledge_articles_json", DTMSchemaFieldType.String))
        arrSchemaFields.append(DTMSchemaField("queue_assigned_staff_uuid", DTMSchemaFieldType.UUID))
        arrSchemaFields.append(DTMSchemaField("customer_response_requires_action", DTMSchemaFieldType.Bool))
        arrSchemaFields.append(DTMSchemaField("customer_response_stamp", DTMSchemaFieldType.Timestamp))
        arrSchemaFields.append(DTMSchemaField("customer_response_text", DTMSchemaFieldType.String))
        arrSchemaFields.append(DTMSchemaField("quote_sent", DTMSchemaFieldType.Bool))
        arrSchemaFields.append(DTMSchemaField("quote_sent_stamp", DTMSchemaFieldType.Timestamp))
        arrSchemaFields.append(DTMSchemaField("shadow_location_is_valid", DTMSchemaFieldType.Bool))
        arrSchemaFields.append(DTMSchemaField("shadow_location_lat", DTMSchemaFieldType.Float))
        arrSchemaFields.append(DTMSchemaField("shadow_location_lng", DTMSchemaFieldType.Float))
        arrSchemaFields.append(DTMSchemaField("shadow_location_radius_meters", DTMSchemaFieldType.Float))
        arrSchemaFields.append(DTMSchemaField("created_by_staff_uuid", DTMSchemaFieldType.UUID))
        arrSchemaFields.append(DTMSchemaField("completion_actioned_by_uuid", DTMSchemaFieldType.UUID))
        // The list is returned in append order.
        return arrSchemaFields.sref()
    }
    
    /**
     * Starts from an empty array rather than from the base class. Only idx_uuid passes true as its
     * last argument, and JobIndex1 is the only index that covers two columns, uuid and edit_date.
     */
    override fun provideSchemaIndexes() : Array<DTMSchemaIndex> {
        var arrSchemaIndexes = arrayOf<DTMSchemaIndex>()
        // The table name "job" is written literally in each entry and must match the tableName set
        // in the constructor.
        arrSchemaIndexes.append(DTMSchemaIndex("idx_uuid", "job", arrayOf("uuid"), true))
        arrSchemaIndexes.append(DTMSchemaIndex("idx_active", "job", arrayOf("active"), false))
        arrSchemaIndexes.append(DTMSchemaIndex("idx_status", "job", arrayOf("status"), false))
        arrSchemaIndexes.append(DTMSchemaIndex("JobIndex1", "job", arrayOf("uuid", "edit_date"), false))
        arrSchemaIndexes.append(DTMSchemaIndex("idx_job_is_scheduled_until_stamp", "job", arrayOf("job_is_scheduled_until_stamp"), false))
        arrSchemaIndexes.append(DTMSchemaIndex("idx_completion_date", "job", arrayOf("completion_date"), false))
        arrSchemaIndexes.append(DTMSchemaIndex("idx_unsuccessful_date", "job", arrayOf("unsuccessful_date"), false))
        return arrSchemaIndexes.sref()
    }
    
    /**
     * The companion is itself a CompanionClass, so code holding a CompanionClass reference reaches
     * these overrides.
     */
    companion object : CompanionClass() {
        override fun fromDBRow(data: Dictionary<String, SQLValue>) : Job {
            val uuidStr = data["uuid"]?.textValue
            // A row with no uuid text stops with invalidUUID before any Job is built. An empty
            // uuid string still passes this check.
            if (uuidStr == null) {
                throw DatabaseTransactionManagementError.invalidUUID
            }
            val new = Job(SMUUID(uuidStr))
            // dictData is assigned before loadFromRow is called, so the raw row is already in
            // place when loading runs. didLoadData reads only dictData.
            new.dictData = data
            new.loadFromRow()
            return new
        }
        
        override fun recordSearch(objectFilter: ObjectFilter?, sortOrder: ObjectFilterSortOrder?, limit: Int?, offset: Int?, sqlContext: SQLContext?) : Array<Job> {
            // Job() is built only to read its tableName, "job". All filtering, sorting, limit and
            // offset are handed on unchanged.
            val arrData = DatabaseTransactionManagement.privateRecordSearch(Job().tableName, objectFilter, sortOrder, limit, offset, sqlContext)
            // fromDBRow never returns null, so compactMap keeps every row. An invalidUUID thrown
            // for any one row ends the whole search.
            return arrData.compactMap { row ->
                Job.fromDBRow(row)
            }.sref()
        }
    }
    
    open class CompanionClass : DatabaseTransactionManagement.CompanionClass() {
        /**
         * Forwards to the companion, whose override builds the Job.
         */
        internal open fun fromDBRow(data: Dictionary<String, SQLValue>) : Job {
            return Job.fromDBRow(data)
        }
        
        /**
         * Every argument has a default, so recordSearch() or recordSearch(filter) both work. The
         * companion override inherits these defaults and does the actual search.
         */
        open fun recordSearch(objectFilter: ObjectFilter? = null, sortOrder: ObjectFilterSortOrder? = null, limit: Int? = null, offset: Int? = null, sqlContext: SQLContext? = null) : Array<Job> {
            return Job.recordSearch(objectFilter, sortOrder, limit, offset, sqlContext)
        }
    }
}
