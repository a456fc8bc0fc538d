/*
 * Defines a workflow node that sends a PATCH request to the tracking-settings path by building one
 * DefaultNode description and passing it to the DefaultNodeFactory superclass. The description
 * declares a configuration input port, a result table, and a configuration output that passes the
 * input through for chaining. It sets UpdateTrackingSettingNodeParameters as the parameter class.
 * Configure and execute are delegated to the shared HttpRequestNodeModel methods.
 */
package com.bratavan.nodes.klaviyo.operation.updatetrackingsetting;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class UpdateTrackingSettingNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class is loaded and shared by every factory instance. The keywords let
     * the node be found by its operation id and by its HTTP method and path template. The output
     * configuration port uses the same type as the input so that nodes can be chained one after
     * another.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
            .name("Update Tracking Setting") //
            .icon("../../node.png") //
            .shortDescription("Update Tracking Setting") //
            .fullDescription("""
			\t\t\t<p>Update the UTM tracking setting with the given account ID.</p>
			<p>More information about UTM tracking settings can be found <a href="https://help.klaviyo.com/hc/en-us/articles/115005247808">here</a>.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>10/s</tt><br/>Steady: <tt>150/m</tt></p>
			<p><b>Scopes:</b>
			<tt>tracking-settings:write</tt></p>
			<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/update_tracking_setting.json">OpenAPI Spec</a></p>
			""") //
            .sinceVersion(5, 9, 0) //
            .ports(ports -> ports //
                    .addInputPort(
                            "Configuration Input",
                            "Configuration data.",
                            ConfigPortObject.TYPE) //
                    .addOutputTable(
                            "Result",
                            "Result of the request depending on the selected <b>Result Format</b>.") //
                    .addOutputPort(
                            "Configuration Output",
                            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                            ConfigPortObject.TYPE) //
            ) //
            .model(model -> model
                    .parametersClass(UpdateTrackingSettingNodeParameters.class) //
                    .configure(HttpRequestNodeModel::configure) //
                    .execute(HttpRequestNodeModel::execute)) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords("update_tracking_setting", "PATCH /api/tracking-settings/{id}");

    /** Instantiate {@link UpdateTrackingSettingNodeFactory}. */
    public UpdateTrackingSettingNodeFactory() {
        // Every instance wraps the same static NODE, so instances of this factory carry no state
        // of their own.
        super(NODE);
    }

}
