package com.zalmerel.distributor.persistence.domain;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Order as received from the server, with Spanish JSON keys; partialOrders nests further Order
 * objects of the same type.
 */
public class Order {

    /* Identificador del proveedor a entregar */
    @SerializedName("iddistribuidor")
    public Long distributorId;

    /* Listado de subordenes */
    @SerializedName("partialOrders")
    public List<Order> partialOrders;

    /* Nombre del municipio, manda la etiqueta de municipio */
    @SerializedName("municipio")
    public String municipality;

    /* Provincia de la orden a entregar */
    @SerializedName("nombre_provincia")
    public String province;

    /* Vale de entrega en html */
    @SerializedName(value = "vale_html", alternate = "vale_entrega")
    public String htmlDeliveryVoucher;

    /* Vale de entrega en json */
    @SerializedName(value = "vale_json", alternate = "vale_entrega_json")
    public DeliveryVoucherJSON jsonDeliveryVoucher;

    /* Identificador de la orden */
    @SerializedName("idtransaccion")
    public Long transationId;

    /* Última acción de la orden */
    @SerializedName("ultima_accion")
    public Long lastAction;

    /* Estado actual de la orden en el sistema */
    @SerializedName("estado")
    public Long status;

    /* Fecha de auditoría de la orden */
    @SerializedName("fecha_auditoria")
    public Long auditDate;

    /* Dirección de la orden a entregar */
    @SerializedName("direccion")
    public String address;

    /* Fecha de despacho de la orden */
    @SerializedName("fecha_despacho")
    public String dispatchDate;

    /* Fecha de entrega de la orden */
    @SerializedName("fecha_entrega")
    public String deliveryDate;

    /* Fecha de entrega al cliente */
    @SerializedName("fecha_entrega_cliente")
    public String clientDeliveryDate;

    /* Identificador del despacho */
    @SerializedName("idDispatch")
    public Long idDispatch;

    /* Número de teléfono del cliente */
    @SerializedName("phone")
    public String phone;

    /* Nota de la orden */
    @SerializedName("note")
    public String note;

    /* Forma de pago de la orden*/
    @SerializedName("paymentType")
    public Integer paymentType;

    /* Número de observaciones de la orden */
    @SerializedName("mObservationCount")
    public Long observationCount;

    /* Indica si la orden tiene coordenadas */
    @SerializedName("order_with_coordinates")
    public Boolean orderWithCoordinates;

    /* Indica si la orden está siendo repuesta */
    @SerializedName("order_reposition")
    public boolean order_reposition;

    /* Descripción del distribuidor */
    @SerializedName("distribuidor_descrip")
    public String description;

    /* Id de la dirección de entrega */
    @SerializedName("idDeliveryAddress")
    public Integer idDeliveryAddress;

    /* Id del mensajero */
    @SerializedName("idCourrier")
    public String courrier;

    /** Coordenadas de la orden */
    @SerializedName("latitud")
    public Double lat;

    /**
     * Longitude pairs with lat above; both are boxed Double and null when the order has no
     * coordinates.
     */
    @SerializedName("longitud")
    public Double lng;

}
