/*
 * Declares an empty JSONSerializable subclass with no annotated fields.
 */
package com.cytalix.app.components.api.team;

import com.cytalix.app.components.api.JSONSerializable;

public class Replaced extends JSONSerializable
{
}
