/*
 * The facts and, once for all, their names, which are the names of the net nodes that receive them:
 * parts separated by ':', the kind first. The index is carried by the fact and is no part of its name.
 */
package com.jetbrains.recommenders.java.commons

import com.jetbrains.recommenders.java.commons.names.ITypeName

class EncloseFact(index: Int, name: String) : Fact(index, "enclose:$name")

class ParamAvailFact(index: Int, typeFqn: ITypeName) : Fact(index, "param-avail:$typeFqn")

class InvokeOnSelfFact(index: Int, methodSignature: String) : Fact(index, "invoke-self:$methodSignature")

class InvokeOnOtherFact(index: Int, methodSignature: String) : Fact(index, "invoke-other:$methodSignature")

class FieldAccessOnSelfFact(index: Int, fieldSignature: String) : Fact(index, "access-self:$fieldSignature")

class FieldAccessOnOtherFact(index: Int, fieldSignature: String) : Fact(index, "access-other:$fieldSignature")

class PutOnSelfFact(index: Int, fieldFqn: String) : Fact(index, "put-self:$fieldFqn")

class GetOnSelfFact(index: Int, fieldFqn: String) : Fact(index, "get-self:$fieldFqn")

class DefCtorFact(index: Int, constructorSignature: String) : Fact(index, "def:ctor:$constructorSignature")

class DefParamFact(index: Int, enclosingMethodSig: String) : Fact(index, "def:param:$enclosingMethodSig")

class DefReturnFact(index: Int, methodSignature: String) : Fact(index, "def:return:$methodSignature")

class DefUnkown(index: Int) : Fact(index, "def:unknown")

class LocationIfFact(index: Int) : Fact(index, "location:if")

class LocationArgFact(index: Int, caller: String) : Fact(index, "location:arg:$caller")

class LocationUnknown(index: Int) : Fact(index, "location:unknown")
