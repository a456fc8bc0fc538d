/*
 * Declares a KNIME node that sends a DELETE to the tag-to-campaigns relationship endpoint. A
 * single static descriptor pairs the configuration input with a result table and a passthrough
 * configuration output. It points at RemoveTagFromCampaignsNodeParameters for settings and lets
 * the shared HttpRequestNodeModel methods configure and execute the request.
 */
package com.bratavan.nodes.klaviyo.operation.removetagfromcampaigns;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class RemoveTagFromCampaignsNodeFactory extends DefaultNodeFactory {

    /**
     * Created once at class load. The keyword entries mirror the operation id and the method and
     * path used in the parameters class, so keep them in step.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Remove Tag From Campaigns")
            .icon("../../node.png")
            .shortDescription("Remove Tag from Campaigns")
            .fullDescription("""
        			\t\t\t<p>Remove a tag's association with one or more campaigns.</p>
        			<p>Use the request body to pass in the ID(s) of the campaign(s) whose association with the tag
        			will be removed.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
        			<p><b>Scopes:</b>
        			<tt>campaigns:write</tt>
        			<tt>tags:write</tt></p>
        			<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/remove_tag_from_campaigns.json">OpenAPI Spec</a></p>
        			""")
            .sinceVersion(5, 9, 0)
            .ports(inPorts -> inPorts
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output",
                            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                            ConfigPortObject.TYPE))
            .model(modelBuilder -> modelBuilder.parametersClass(RemoveTagFromCampaignsNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel::execute))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords( new String [] {
        		"remove_tag_from_campaigns",
        		"DELETE /api/tags/{id}/relationships/campaigns"
            });

    /**
     * Only hands the shared descriptor to DefaultNodeFactory; no per-instance state exists.
     */
    public RemoveTagFromCampaignsNodeFactory() {
        super(NODE);
    }

}
