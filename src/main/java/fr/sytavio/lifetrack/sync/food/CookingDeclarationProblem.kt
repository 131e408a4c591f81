/*
 * Lists the ways CookingDeclaration.problem() can reject a declaration.
 */
package fr.sytavio.lifetrack.sync.food

enum class CookingDeclarationProblem { HALF_MEASUREMENT, BOTH_FORMS, NOT_POSITIVE, OUT_OF_RANGE }
