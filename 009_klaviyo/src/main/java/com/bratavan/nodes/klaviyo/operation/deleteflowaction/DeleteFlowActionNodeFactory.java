/*
 * Registers the "Delete Flow Action" node with KNIME: a single static DefaultNode description,
 * built at class load, is passed to the DefaultNodeFactory superclass. Settings come from
 * DeleteFlowActionNodeParameters, and configure and execute are delegated to the shared
 * HttpRequestNodeModel methods, so this class only describes the node. The ports are a
 * configuration input, a result table and a configuration output of the same port type as the
 * input.
 */
package com.bratavan.nodes.klaviyo.operation.deleteflowaction;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Contains metadata and UI definition for the KNIME node "Delete Flow Action".
 */
public final class DeleteFlowActionNodeFactory extends DefaultNodeFactory {

    /**
     * One description object serves every instance of this factory; the keywords hold the
     * operation id and the DELETE route that DeleteFlowActionNodeParameters.getRequestParams uses,
     * so both stay in step only if edited together.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
        .name("Delete Flow Action") //
        .icon("../../node.png") //
        .shortDescription("Delete Flow Action") //
        .fullDescription("""
                \t\t\t<p>Delete a flow action.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
                <p><b>Scopes:</b>
                <tt>flows:write</tt></p>
                <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/delete_flow_action.json">OpenAPI Spec</a></p>
                """) //
        .sinceVersion(5, 9, 0) //
        .ports(ports -> ports
            .addInputPort("Configuration Input", "Configuration data.",
                ConfigPortObject.TYPE)
            .addOutputTable("Result",
                "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output",
                "Configuration data (this is the same as the input port; it is provided as "
                    + "passthrough for sequentially chaining nodes to declutter your workflow connections).",
                ConfigPortObject.TYPE)) //
        .model(model -> model //
            .parametersClass(DeleteFlowActionNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel::execute)) //
        .nodeType(NodeFactory.NodeType.Other) //
        .keywords(new String[]{"delete_flow_action", "DELETE /api/flow-actions/{id}"});

    /** Constructor. */
    public DeleteFlowActionNodeFactory() {
        // All node metadata comes from NODE; nothing else is set up here.
        super(NODE);
    }

}
