package com.zenrimex.cyvabex.http.model

class JTBTDevicesResponse : BaseResponse<JTBTDevicesResponseData>()
