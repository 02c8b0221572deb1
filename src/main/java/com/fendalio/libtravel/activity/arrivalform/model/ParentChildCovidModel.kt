/*
 * Pairs a user's id and name with a passport number and COVID test date and report.
 */
package com.fendalio.libtravel.activity.arrivalform.model

class ParentChildCovidModel(var user_id:String, var user_name: String, var covid_test_date: String, var covidTestReport: String, var passport_number: String)
