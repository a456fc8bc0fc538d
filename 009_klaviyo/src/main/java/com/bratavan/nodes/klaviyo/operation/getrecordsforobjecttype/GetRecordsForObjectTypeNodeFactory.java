/*
 * Declares the KNIME node that calls the GET endpoint returning the full object records of one
 * object type. It has a configuration input port, a result table and a configuration output that
 * passes the input through. Configure and execute are delegated to the shared HTTP request model,
 * which works from GetRecordsForObjectTypeNodeParameters.
 */
package com.bratavan.nodes.klaviyo.operation.getrecordsforobjecttype;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * <code>NodeFactory</code> for the "GetRecordsForObjectType" Node. <p>Get Records for Object Type</p>
 */
public final class GetRecordsForObjectTypeNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by all factory instances. The keywords carry the
     * operation id and the method with its path, so either finds the node.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
        .name("Get Records for Object Type") //
        .icon("../../node.png") //
        .shortDescription("Get Records for Object Type") //
        .fullDescription("""
            			<p>Get all object records for a given object type.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
            <p><b>Scopes:</b>
            <tt>custom-objects:read</tt></p>
            <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_records_for_object_type.json">OpenAPI Spec</a></p>
            """) //
        .sinceVersion(5, 9, 0) //
        .ports( //
            portConfig -> portConfig.addInputPort("Configuration Input", "Configuration data.",
                ConfigPortObject.TYPE) //
                .addOutputTable("Result",
                    "Result of the request depending on the selected <b>Result Format</b>.") //
                .addOutputPort("Configuration Output",
                    "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                    ConfigPortObject.TYPE)) //
        .model(model -> model.parametersClass(GetRecordsForObjectTypeNodeParameters.class)
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel::execute)) //
        .nodeType(NodeFactory.NodeType.Other) //
        .keywords("get_records_for_object_type", "GET /api/object-types/{id}/object-records");

    /**
     * Hands the shared static definition to the base factory.
     */
    public GetRecordsForObjectTypeNodeFactory() {
        super(NODE);
    }

}
