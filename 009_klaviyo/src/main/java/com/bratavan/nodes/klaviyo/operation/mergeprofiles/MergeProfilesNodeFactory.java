/*
 * Declares a workflow node that sends a POST to /api/profile-merge by building one node descriptor
 * and handing it to the default factory base class. The descriptor fixes three ports: a
 * configuration input, a result table and a configuration passthrough output. It routes both
 * configure and execute to the shared HttpRequestNodeModel, which reads the request from
 * MergeProfilesNodeParameters. The factory keeps no per-instance state, so every instance hands
 * over the same descriptor.
 */
package com.bratavan.nodes.klaviyo.operation.mergeprofiles;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for the 'Merge Profiles' node.
 *
 */
@SuppressWarnings("restriction")
public final class MergeProfilesNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class is initialised and never changed afterwards. The description texts
     * are HTML fragments, so entities such as &quot; must stay escaped. The keywords carry both
     * the operation id and the method with its path.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
            .name("Merge Profiles") //
            .icon("../../node.png") //
            .shortDescription("Merge Profiles") //
            .fullDescription(""
                    + "\t\t\t<p>Merge a given related profile into a profile with the given profile ID.</p>\n"
                    + "<p>The profile provided under <tt>relationships</tt> (the &quot;source&quot; profile) will be merged into the profile provided by the ID in the base data object (the &quot;destination&quot; profile).\n"
                    + "This endpoint queues an asynchronous task which will merge data from the source profile into the destination profile, deleting the source profile in the process. This endpoint accepts only one source profile.</p>\n"
                    + "<p>To learn more about how profile data is preserved or overwritten during a merge, please <a href=\"https://help.klaviyo.com/hc/en-us/articles/115005073847#merge-2-profiles3\">visit our Help Center</a>.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>10/s</tt><br/>Steady: <tt>150/m</tt></p>\n"
                    + "<p><b>Scopes:</b>\n"
                    + "<tt>profiles:write</tt></p>\n"
                    + "<p><a href=\"https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/merge_profiles.json\">OpenAPI Spec</a></p>\n")
            .sinceVersion(5, 9, 0) //
            .ports(ports -> ports.addInputPort("Configuration Input",
                        "Configuration data.",
                        ConfigPortObject.TYPE) //
                    .addOutputTable("Result",
                        "Result of the request depending on the selected <b>Result Format</b>.") //
                    .addOutputPort(
                        "Configuration Output",
                        "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                        ConfigPortObject.TYPE)) //
            .model(model -> model.parametersClass(MergeProfilesNodeParameters.class) //
                        .configure(HttpRequestNodeModel::configure) //
                        .execute(HttpRequestNodeModel::execute)) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords(new String[]{"merge_profiles", "POST /api/profile-merge"});

    /**
     * Passes the shared static descriptor to the base class, so creating many factories never
     * rebuilds it.
     */
    public MergeProfilesNodeFactory() {
        super(NODE);
    }
}
