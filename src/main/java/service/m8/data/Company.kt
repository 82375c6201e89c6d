/*
 * Company holds one row of the "company" table as observable properties and writes property
 * changes back through setField. Each property keeps its value in an Observed wrapper. Its setter
 * updates that wrapper and, unless suppresssideeffects is true, passes the new value to setField,
 * which logs and drops any name not in arrValidFieldNames before calling the superclass.
 * didLoadData turns the raw SQLValue entries in dictData into typed values, using a fixed default
 * for each type when a column is missing or blank. provideSchemaFields and provideSchemaIndexes
 * list the table's columns and indexes. The companion's fromDBRow builds a record from a row, and
 * recordSearch builds one record per row a search returns.
 */
package service.m8.data

import skip.foundation.Date
import skip.foundation.DateFormatter
import skip.lib.Array
import skip.lib.Dictionary
import skip.lib.arrayOf
import skip.lib.sref
import skip.model.Observable
import skip.model.Observed
import skip.sql.SQLContext
import skip.sql.SQLValue
import service.m8.kit.DLog
import service.m8.kit.KJSONCompatibleDateTimeFormatKey

open class Company: DatabaseTransactionManagement, Observable {
	/**
	 * Backing stores for the public properties below. Their starting values (null, false or "")
	 * are the same defaults didLoadData assigns when a column is absent, so a new Company and one
	 * loaded from an empty row read the same.
	 */
	var _uuid = Observed<SMUUID?>(null)
	var _active = Observed<Boolean>(false)
	var _create_by_staff_uuid = Observed<SMUUID?>(null)
	var _create_date = Observed<Date?>(null)
	var _edit_by_staff_uuid = Observed<SMUUID?>(null)
	var _edit_date = Observed<Date?>(null)
	var _name = Observed<String>("")
	var _address_city = Observed<String>("")
	var _address_state = Observed<String>("")
	var _is_individual = Observed<Boolean>(false)
	var _address_street = Observed<String>("")
	var _abn_number = Observed<String>("")
	var _address = Observed<String>("")
	var _billing_attention = Observed<Boolean>(false)
	var _billing_address = Observed<String>("")
	var _fax_number = Observed<String>("")
	var _website = Observed<String>("")
	var _address_country = Observed<String>("")
	var _address_postcode = Observed<String>("")
	var _tax_rate_uuid = Observed<SMUUID?>(null)
	var _parent_company_uuid = Observed<SMUUID?>(null)
	var _payment_terms = Observed<String>("")
	// Array of all valid field names
	private val arrValidFieldNames: Array<String> =
		arrayOf<String>("uuid", "active", "create_by_staff_uuid", "create_date", "edit_by_staff_uuid", "edit_date", "name", "address_city", "address_state", "is_individual", "address_street", "abn_number", "address", "billing_attention", "billing_address", "fax_number", "website", "address_country", "address_postcode", "tax_rate_uuid", "parent_company_uuid", "payment_terms")
	/**
	 * When true, property setters only update their Observed wrapper and skip setField. Only the
	 * constructor sets it, and only while it assigns tableName and className.
	 */
	private var suppresssideeffects = false

	/**
	 * The uuid goes to the superclass constructor, not through the uuid property here, so it does
	 * not reach setField at this point. The finally block resets the flag even if an assignment
	 * throws, so later property writes are not silently kept local.
	 */
	constructor(uuid: SMUUID? = null): super(uuid) {
		suppresssideeffects = true
		try {
			this.tableName = "company"
			this.className = "Company"
		} finally {
			suppresssideeffects = false
		}
	}

	// Writes to field names the company table doesn't have are logged and skipped
	override fun setField(strFieldName: String, strFieldValue: String) {
		// contains checks the name exactly, including case, against the 22 entries. For example,
		// "Name" or "company_name" is logged and ignored, and the superclass never sees it.
		if (!this.arrValidFieldNames.contains(strFieldName)) {
			DLog("Skipping Invalid SetField() for " + strFieldName)
			return
		}
		super.setField(strFieldName, strFieldValue)
	}

	/**
	 * This overload and the four after it repeat the same name check for Int, Double, SMUUID?,
	 * Boolean and Date? values. Only the type passed to the superclass differs.
	 */
	override fun setField(strFieldName: String, intFieldValue: Int) {
		if (!this.arrValidFieldNames.contains(strFieldName)) {
			DLog("Skipping Invalid SetField() for " + strFieldName)
			return
		}
		super.setField(strFieldName, intFieldValue)
	}

	override fun setField(strFieldName: String, fltFieldValue: Double) {
		if (!this.arrValidFieldNames.contains(strFieldName)) {
			DLog("Skipping Invalid SetField() for " + strFieldName)
			return
		}
		super.setField(strFieldName, fltFieldValue)
	}

	override fun setField(strFieldName: String, fieldValue: SMUUID?) {
		if (!this.arrValidFieldNames.contains(strFieldName)) {
			DLog("Skipping Invalid SetField() for " + strFieldName)
			return
		}
		super.setField(strFieldName, fieldValue)
	}

	override fun setField(strFieldName: String, fieldValue: Boolean) {
		if (!this.arrValidFieldNames.contains(strFieldName)) {
			DLog("Skipping Invalid SetField() for " + strFieldName)
			return
		}
		super.setField(strFieldName, fieldValue)
	}

	/**
	 * A null date passes the name check like any other value. What null means for the stored
	 * column is left to the superclass.
	 */
	override fun setField(strFieldName: String, dateFieldValue: Date?) {
		if (!this.arrValidFieldNames.contains(strFieldName)) {
			DLog("Skipping Invalid SetField() for " + strFieldName)
			return
		}
		super.setField(strFieldName, dateFieldValue)
	}

	/**
	 * Every assignment in didLoadData goes through a property setter while suppresssideeffects is
	 * false, so each loaded column also calls setField. The rules by column kind are as follows.
	 * For a UUID column, a missing entry, null text or "" gives null. For a flag column,
	 * integerValue > 0 gives true, so 1 or 2 is true and 0, a negative number or a missing entry
	 * is false. For a date column, a blank value or the all-zero timestamp gives null. For a text
	 * column, a missing entry gives "".
	 */
	@Suppress("UNUSED_CHANGED_VALUE")
	override fun didLoadData() {
		// value is a single var reused for every column lookup below. Each block fully reassigns
		// it before use, so one column's entry never carries into the next.
		var value = this.dictData.get("uuid")
		if (value != null) {
			val textValue = value.textValue
			if (textValue != null) {
				if (textValue != "") {
					this.uuid = SMUUID(textValue)
				} else {
					this.uuid = null
				}
			} else {
				this.uuid = null
			}
		} else {
			this.uuid = null
		}
		// A flag is read as an integer, not as text, so a row storing "true" as text has no
		// integerValue and loads as false.
		value = this.dictData.get("active")
		if (value != null) {
			val integerValue = value.integerValue
			if (integerValue != null) {
				this.active = (integerValue > 0)
			} else {
				this.active = false
			}
		} else {
			this.active = false
		}
		value = this.dictData.get("create_by_staff_uuid")
		if (value != null) {
			val textValue = value.textValue
			if (textValue != null) {
				if (textValue != "") {
					this.create_by_staff_uuid = SMUUID(textValue)
				} else {
					this.create_by_staff_uuid = null
				}
			} else {
				this.create_by_staff_uuid = null
			}
		} else {
			this.create_by_staff_uuid = null
		}
		value = this.dictData.get("create_date")
		if (value != null) {
			val textValue = value.textValue
			if (textValue != null) {
				// Both the empty string and the all-zero date-time text are treated as "no date"
				// and become null rather than being parsed.
				if ((textValue != "") && (textValue != "0000-00-00 00:00:00")) {
					// A new formatter is built on each call, using the shared format constant.
					// date(from:) returns null when the text does not match that format, so a
					// malformed create_date loads as null instead of failing.
					val formatter = DateFormatter()
					formatter.dateFormat = KJSONCompatibleDateTimeFormatKey
					this.create_date = formatter.date(from = textValue)
				} else {
					this.create_date = null
				}
			} else {
				this.create_date = null
			}
		} else {
			this.create_date = null
		}
		value = this.dictData.get("edit_by_staff_uuid")
		if (value != null) {
			val textValue = value.textValue
			if (textValue != null) {
				if (textValue != "") {
					this.edit_by_staff_uuid = SMUUID(textValue)
				} else {
					this.edit_by_staff_uuid = null
				}
			} else {
				this.edit_by_staff_uuid = null
			}
		} else {
			this.edit_by_staff_uuid = null
		}
		value = this.dictData.get("edit_date")
		if (value != null) {
			val textValue = value.textValue
			if (textValue != null) {
				if ((textValue != "") && (textValue != "0000-00-00 00:00:00")) {
					val formatter = DateFormatter()
					formatter.dateFormat = KJSONCompatibleDateTimeFormatKey
					this.edit_date = formatter.date(from = textValue)
				} else {
					this.edit_date = null
				}
			} else {
				this.edit_date = null
			}
		} else {
			this.edit_date = null
		}
		// Text columns keep the stored text unchanged, including "", and fall back to "" only when
		// the entry or its text value is null.
		value = this.dictData.get("name")
		if (value != null) {
			val textValue = value.textValue
			if (textValue != null) {
				this.name = textValue
			} else {
				this.name = ""
			}
		} else {
			this.name = ""
		}
		value = this.dictData.get("address_city")
		if (value != null) {
			val textValue = value.textValue
			if (textValue != null) {
				this.address_city = textValue
			} else {
				this.address_city = ""
			}
		} else {
			this.address_city = ""
		}
		value = this.dictData.get("address_state")
		if (value != null) {
			val textValue = value.textValue
			if (textValue != null) {
				this.address_state = textValue
			} else {
				this.address_state = ""
			}
		} else {
			this.address_state = ""
		}
		value = this.dictData.get("is_individual")
		if (value != null) {
			val integerValue = value.integerValue
			if (integerValue != null) {
				this.is_individual = (integerValue > 0)
			} else {
				this.is_individual = false
			}
		} else {
			this.is_individual = false
		}
		value = this.dictData.get("address_street")
		if (value != null) {
			val textValue = value.textValue
			if (textValue != null) {
				this.address_street = textValue
			} else {
				this.address_street = ""
			}
		} else {
			this.address_street = ""
		}
		value = this.dictData.get("abn_number")
		if (value != null) {
			val textValue = value.textValue
			if (textValue != null) {
				this.abn_number = textValue
			} else {
				this.abn_number = ""
			}
		} else {
			this.abn_number = ""
		}
		value = this.dictData.get("address")
		if (value != null) {
			val textValue = value.textValue
			if (textValue != null) {
				this.address = textValue
			} else {
				this.address = ""
			}
		} else {
			this.address = ""
		}
		value = this.dictData.get("billing_attention")
		if (value != null) {
			val integerValue = value.integerValue
			if (integerValue != null) {
				this.billing_attention = (integerValue > 0)
			} else {
				this.billing_attention = false
			}
		} else {
			this.billing_attention = false
		}
		value = this.dictData.get("billing_address")
		if (value != null) {
			val textValue = value.textValue
			if (textValue != null) {
				this.billing_address = textValue
			} else {
				this.billing_address = ""
			}
		} else {
			this.billing_address = ""
		}
		value = this.dictData.get("fax_number")
		if (value != null) {
			val textValue = value.textValue
			if (textValue != null) {
				this.fax_number = textValue
			} else {
				this.fax_number = ""
			}
		} else {
			this.fax_number = ""
		}
		value = this.dictData.get("website")
		if (value != null) {
			val textValue = value.textValue
			if (textValue != null) {
				this.website = textValue
			} else {
				this.website = ""
			}
		} else {
			this.website = ""
		}
		value = this.dictData.get("address_country")
		if (value != null) {
			val textValue = value.textValue
			if (textValue != null) {
				this.address_country = textValue
			} else {
				this.address_country = ""
			}
		} else {
			this.address_country = ""
		}
		value = this.dictData.get("address_postcode")
		if (value != null) {
			val textValue = value.textValue
			if (textValue != null) {
				this.address_postcode = textValue
			} else {
				this.address_postcode = ""
			}
		} else {
			this.address_postcode = ""
		}
		// tax_rate_uuid and parent_company_uuid below follow the same rule as uuid: blank or
		// missing text gives null, and other text goes to SMUUID.
		value = this.dictData.get("tax_rate_uuid")
		if (value != null) {
			val textValue = value.textValue
			if (textValue != null) {
				if (textValue != "") {
					this.tax_rate_uuid = SMUUID(textValue)
				} else {
					this.tax_rate_uuid = null
				}
			} else {
				this.tax_rate_uuid = null
			}
		} else {
			this.tax_rate_uuid = null
		}
		value = this.dictData.get("parent_company_uuid")
		if (value != null) {
			val textValue = value.textValue
			if (textValue != null) {
				if (textValue != "") {
					this.parent_company_uuid = SMUUID(textValue)
				} else {
					this.parent_company_uuid = null
				}
			} else {
				this.parent_company_uuid = null
			}
		} else {
			this.parent_company_uuid = null
		}
		value = this.dictData.get("payment_terms")
		if (value != null) {
			val textValue = value.textValue
			if (textValue != null) {
				this.payment_terms = textValue
			} else {
				this.payment_terms = ""
			}
		} else {
			this.payment_terms = ""
		}
	}

	/**
	 * In every property setter, the new value is stored in the wrapper first. setField then
	 * receives the value read back through the getter, so a rejected field name still leaves the
	 * new local value in place.
	 */
	open var abn_number: String
		get() {
			return _abn_number.wrappedValue
		}
		set(newValue) {
			_abn_number.wrappedValue = newValue
			if (!suppresssideeffects) {
				setField("abn_number", abn_number)
			}
		}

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

	open var address: String
		get() {
			return _address.wrappedValue
		}
		set(newValue) {
			_address.wrappedValue = newValue
			if (!suppresssideeffects) {
				setField("address", address)
			}
		}

	open var address_city: String
		get() {
			return _address_city.wrappedValue
		}
		set(newValue) {
			_address_city.wrappedValue = newValue
			if (!suppresssideeffects) {
				setField("address_city", address_city)
			}
		}

	open var address_country: String
		get() {
			return _address_country.wrappedValue
		}
		set(newValue) {
			_address_country.wrappedValue = newValue
			if (!suppresssideeffects) {
				setField("address_country", address_country)
			}
		}

	open var address_postcode: String
		get() {
			return _address_postcode.wrappedValue
		}
		set(newValue) {
			_address_postcode.wrappedValue = newValue
			if (!suppresssideeffects) {
				setField("address_postcode", address_postcode)
			}
		}

	open var address_state: String
		get() {
			return _address_state.wrappedValue
		}
		set(newValue) {
			_address_state.wrappedValue = newValue
			if (!suppresssideeffects) {
				setField("address_state", address_state)
			}
		}

	open var address_street: String
		get() {
			return _address_street.wrappedValue
		}
		set(newValue) {
			_address_street.wrappedValue = newValue
			if (!suppresssideeffects) {
				setField("address_street", address_street)
			}
		}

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

	open var billing_attention: Boolean
		get() {
			return _billing_attention.wrappedValue
		}
		set(newValue) {
			_billing_attention.wrappedValue = newValue
			if (!suppresssideeffects) {
				setField("billing_attention", billing_attention)
			}
		}

	/**
	 * The getters of the nullable SMUUID and Date properties return the value through sref with a
	 * closure that assigns back to the same property. Such a write-back therefore runs the setter
	 * and reaches setField as well.
	 */
	open var create_by_staff_uuid: SMUUID?
		get() {
			return _create_by_staff_uuid.wrappedValue.sref({ this.create_by_staff_uuid = it })
		}
		set(newValue) {
			// The incoming value is stored through sref(). The setter then passes the property's
			// current value, not newValue itself, to setField.
			_create_by_staff_uuid.wrappedValue = newValue.sref()
			if (!suppresssideeffects) {
				setField("create_by_staff_uuid", create_by_staff_uuid)
			}
		}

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

	open var fax_number: String
		get() {
			return _fax_number.wrappedValue
		}
		set(newValue) {
			_fax_number.wrappedValue = newValue
			if (!suppresssideeffects) {
				setField("fax_number", fax_number)
			}
		}

	open var name: String
		get() {
			return _name.wrappedValue
		}
		set(newValue) {
			_name.wrappedValue = newValue
			if (!suppresssideeffects) {
				setField("name", name)
			}
		}

	open var parent_company_uuid: SMUUID?
		get() {
			return _parent_company_uuid.wrappedValue.sref({ this.parent_company_uuid = it })
		}
		set(newValue) {
			_parent_company_uuid.wrappedValue = newValue.sref()
			if (!suppresssideeffects) {
				setField("parent_company_uuid", parent_company_uuid)
			}
		}

	open var payment_terms: String
		get() {
			return _payment_terms.wrappedValue
		}
		set(newValue) {
			_payment_terms.wrappedValue = newValue
			if (!suppresssideeffects) {
				setField("payment_terms", payment_terms)
			}
		}

	open var tax_rate_uuid: SMUUID?
		get() {
			return _tax_rate_uuid.wrappedValue.sref({ this.tax_rate_uuid = it })
		}
		set(newValue) {
			_tax_rate_uuid.wrappedValue = newValue.sref()
			if (!suppresssideeffects) {
				setField("tax_rate_uuid", tax_rate_uuid)
			}
		}

	/**
	 * Assigning uuid after construction records it through setField("uuid", ...). Passing uuid to
	 * the constructor goes only to the superclass.
	 */
	open var uuid: SMUUID?
		get() {
			return _uuid.wrappedValue.sref({ this.uuid = it })
		}
		set(newValue) {
			_uuid.wrappedValue = newValue.sref()
			if (!suppresssideeffects) {
				setField("uuid", uuid)
			}
		}

	open var website: String
		get() {
			return _website.wrappedValue
		}
		set(newValue) {
			_website.wrappedValue = newValue
			if (!suppresssideeffects) {
				setField("website", website)
			}
		}

	open var is_individual: Boolean
		get() {
			return _is_individual.wrappedValue
		}
		set(newValue) {
			_is_individual.wrappedValue = newValue
			if (!suppresssideeffects) {
				setField("is_individual", is_individual)
			}
		}

	/**
	 * The 22 columns are appended after whatever the superclass returns, in the same order as
	 * arrValidFieldNames. The UUID, Bool, Timestamp and String types match how didLoadData parses
	 * each column. A new column has to be added here, to arrValidFieldNames, to didLoadData and as
	 * a property.
	 */
	override fun provideSchemaFields(): Array<DTMSchemaField> {
		val arrFields = super.provideSchemaFields()
		arrFields.append(DTMSchemaField("uuid", DTMSchemaFieldType.UUID))
		arrFields.append(DTMSchemaField("active", DTMSchemaFieldType.Bool))
		arrFields.append(DTMSchemaField("create_by_staff_uuid", DTMSchemaFieldType.UUID))
		arrFields.append(DTMSchemaField("create_date", DTMSchemaFieldType.Timestamp))
		arrFields.append(DTMSchemaField("edit_by_staff_uuid", DTMSchemaFieldType.UUID))
		arrFields.append(DTMSchemaField("edit_date", DTMSchemaFieldType.Timestamp))
		arrFields.append(DTMSchemaField("name", DTMSchemaFieldType.String))
		arrFields.append(DTMSchemaField("address_city", DTMSchemaFieldType.String))
		arrFields.append(DTMSchemaField("address_state", DTMSchemaFieldType.String))
		arrFields.append(DTMSchemaField("is_individual", DTMSchemaFieldType.Bool))
		arrFields.append(DTMSchemaField("address_street", DTMSchemaFieldType.String))
		arrFields.append(DTMSchemaField("abn_number", DTMSchemaFieldType.String))
		arrFields.append(DTMSchemaField("address", DTMSchemaFieldType.String))
		arrFields.append(DTMSchemaField("billing_attention", DTMSchemaFieldType.Bool))
		arrFields.append(DTMSchemaField("billing_address", DTMSchemaFieldType.String))
		arrFields.append(DTMSchemaField("fax_number", DTMSchemaFieldType.String))
		arrFields.append(DTMSchemaField("website", DTMSchemaFieldType.String))
		arrFields.append(DTMSchemaField("address_country", DTMSchemaFieldType.String))
		arrFields.append(DTMSchemaField("address_postcode", DTMSchemaFieldType.String))
		arrFields.append(DTMSchemaField("tax_rate_uuid", DTMSchemaFieldType.UUID))
		arrFields.append(DTMSchemaField("parent_company_uuid", DTMSchemaFieldType.UUID))
		arrFields.append(DTMSchemaField("payment_terms", DTMSchemaFieldType.String))
		return arrFields.sref()
	}

	/**
	 * This list starts empty instead of calling super, so the table gets exactly these two
	 * indexes. The uuid index passes true as its last argument and the active index passes false.
	 */
	override fun provideSchemaIndexes(): Array<DTMSchemaIndex> {
		val arrIndexes = arrayOf<DTMSchemaIndex>()
		arrIndexes.append(DTMSchemaIndex("idx_uuid", "company", arrayOf<String>("uuid"), true))
		arrIndexes.append(DTMSchemaIndex("idx_active", "company", arrayOf<String>("active"), false))
		return arrIndexes.sref()
	}

	/**
	 * Calls made through the companion's type forward to Company's companion object, which
	 * supplies the concrete implementations below.
	 */
	open class CompanionClass: DatabaseTransactionManagement.CompanionClass() {
		/**
		 Search the local table for a set of records matching the provided filter.
		 - Parameter objectFilter: An object filter conforming filter groups and rules to use during the record search, or nil to fetch all records.
		 - Parameter sortOrder: An order by clause to sort the results of the search, or nil to use the default sort order.
		 - Parameter limit: The maximum number of records to return from the result set, or nil for no limit.
		 - Parameter offset: The number of records to skip before returning any found.  Used in combination with `limit` to page through result sets, or nil for no offset.
		 - Returns: An array of Company records, one for each row found.
		 */
		open fun recordSearch(objectFilter: ObjectFilter? = null, sortOrder: ObjectFilterSortOrder? = null, limit: Int? = null, offset: Int? = null, sqlContext: SQLContext? = null) = Company.recordSearch(objectFilter, sortOrder, limit, offset, sqlContext)

		/**
		 * Row-to-record building is internal, so outside code goes through recordSearch.
		 */
		internal open fun fromDBRow(data: Dictionary<String, SQLValue>) = Company.fromDBRow(data)
	}

	companion object: CompanionClass() {
		/**
		 * A row with no "uuid" entry, or with one whose text value is null, throws invalidUUID
		 * before any object is made. dictData is assigned before loadFromRow is called, and
		 * didLoadData reads every column value from dictData.
		 */
		override fun fromDBRow(data: Dictionary<String, SQLValue>): Company {
			val textValue = data["uuid"]?.textValue ?: throw DatabaseTransactionManagementError.invalidUUID
			val co = Company(uuid = SMUUID(textValue))
			co.dictData = data
			co.loadFromRow()
			return co
		}

		/**
		 * tempCompany is created only to read its tableName, which the constructor sets to
		 * "company". Because fromDBRow throws for a row without uuid text, one such row makes the
		 * whole search throw instead of being skipped. The closure never returns null, so
		 * compactMap drops no rows.
		 */
		override fun recordSearch(objectFilter: ObjectFilter?, sortOrder: ObjectFilterSortOrder?, limit: Int?, offset: Int?, sqlContext: SQLContext?): Array<Company> {
			val tempCompany = Company()
			// When objectFilter, sortOrder, limit and offset are all null, this returns every row
			// in the table in the default order, one dictionary per row.
			val arrRowDicts = DatabaseTransactionManagement.privateRecordSearch(tempCompany.tableName, objectFilter, sortOrder, limit, offset, sqlContext)
			return arrRowDicts.compactMap<Company>({ row: Dictionary<String, SQLValue> -> Company.fromDBRow(data = row) }).sref()
		}
	}
}
