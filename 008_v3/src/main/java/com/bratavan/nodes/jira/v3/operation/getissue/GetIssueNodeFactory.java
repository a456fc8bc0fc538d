/*
 * Declares the Get Issue node, which performs a GET on a single Jira issue using the configuration
 * arriving on its input port. It emits a result table and a configuration output, which its port
 * description calls a passthrough of the input. Apart from this metadata the factory adds no
 * logic. Configure and execute are the shared HttpRequestNodeModel methods, and
 * GetIssueNodeParameters supplies the settings specific to this operation. The node is built once
 * as a static and handed to the superclass in the constructor.
 */
package com.bratavan.nodes.jira.v3.operation.getissue;

import com.bratavan.nodes.jira.v3.HttpRequestNodeModel;
import com.bratavan.nodes.jira.v3.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public
final class GetIssueNodeFactory extends DefaultNodeFactory {

    private final static DefaultNode NODE = DefaultNode.create() //
            .name("Get Issue") //
            .icon("../../node.png") //
            .shortDescription("Get issue") //
            .fullDescription("""
\t\t\t<p>Returns the details for an issue.</p>
<p>The issue is identified by its ID or key, however, if the identifier doesn't match an issue, a case-insensitive search and check for moved issues is performed. If a matching issue is found its details are returned, a 302 or other redirect is <b>not</b> returned. The issue key returned in the response is the key of the issue found.</p>
<p>This operation can be accessed anonymously.</p>
<p><b><a href="#permissions">Permissions</a> required:</b></p>
<ul>
<li><i>Browse projects</i> <a href="https://confluence.atlassian.com/x/yodKLg">project permission</a> for the project that the issue is in.</li>
<li>If <a href="https://confluence.atlassian.com/x/J4lKLg">issue-level security</a> is configured, issue-level security permission to view the issue.</li>
</ul>
""") //
            .sinceVersion(5, 9, 0) //
            .ports(ports -> ports //
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
                    .addOutputPort(
                            "Configuration Output",
                            "Configuration data (this is the same as the input port; it is provided as " +
                                    "passthrough for sequentially chaining nodes to declutter your workflow " +
                                    "connections).",
                            ConfigPortObject.TYPE
                    ) //
            ) //
            .model(model -> model //
                    .parametersClass(GetIssueNodeParameters.class) //
                    .configure(HttpRequestNodeModel::configure) //
                    .execute(HttpRequestNodeModel::execute)) //
            .nodeType(NodeFactory.NodeType.Other) //
			.keywords(new String[]{"getIssue","GET /rest/api/3/issue/{issueIdOrKey}"});

    public GetIssueNodeFactory() {
        super(NODE);
    }
}
