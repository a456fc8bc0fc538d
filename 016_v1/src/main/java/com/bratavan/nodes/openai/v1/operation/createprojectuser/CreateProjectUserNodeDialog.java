/*
 * Builds the node's single Options tab and moves values between its three inputs and a
 * CreateProjectUserNodeSettings object. On open, loadSettingsFrom reads the stored settings into
 * nodeSettings and then copies each value into the Project Id field, the JSON body editor and the
 * result format box. On close, saveSettingsTo goes the other way and validates before it writes,
 * so a dialog with invalid input cannot be saved. The Swing fields are created once in the
 * constructor and reused for every load and save.
 */
package com.bratavan.nodes.openai.v1.operation.createprojectuser;

import com.bratavan.nodes.openai.v1.LabelButton;
import com.bratavan.nodes.openai.v1.ResponseMapper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * <code>NodeDialog</code> for the "CreateProjectUser" Node.
 *
 * This node dialog derives directly from {@link org.knime.core.node.NodeDialogPane}
 * and lays out its components in a single options tab.
 */
class CreateProjectUserNodeDialog extends NodeDialogPane {

    private final CreateProjectUserNodeSettings nodeSettings;

    private JTextField projectId;

    private RTextScrollPane body;

    private JComboBox<ResponseMapper> resultFormat;

    /**
     * Default constructor
     */
    CreateProjectUserNodeDialog() {
        nodeSettings = new CreateProjectUserNodeSettings();
        // The panel is built here so that the three field references are set before the framework
        // calls loadSettingsFrom or saveSettingsTo.
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        // Each block below fills one grid row: a right-aligned label in column 0, an empty label
        // in column 1, and the input in column 2, whose weightx of 1 gives it all extra width.
        c.gridy = 0;

        {
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            final LabelButton projectIdLabel = new LabelButton("Project Id:");
            panel.add(projectIdLabel, c);

            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            panel.add(new JLabel(""), c);

            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            projectId = new JTextField(30);
            panel.add(projectId, c);
        }

        c.gridy++;
        {
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            final LabelButton bodyLabel = new LabelButton("Body:");
            panel.add(bodyLabel, c);

            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            panel.add(new JLabel(""), c);

            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;

            final RSyntaxTextArea textArea = new RSyntaxTextArea();
            textArea.setCodeFoldingEnabled(true);
            textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
            textArea.setAntiAliasingEnabled(true);

            // The editor sits in a scroll pane with a preferred size of 400 by 300 pixels; the
            // field keeps the pane, and the text is reached through getTextArea().
            body = new RTextScrollPane(textArea);
            body.setPreferredSize(new Dimension(400, 300));

            panel.add(body, c);
        }

        c.gridy++;
        {
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;

            panel.add(new LabelButton("Result Format:"), c);

            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            panel.add(new JLabel(""), c);

            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;

            // The box holds the very instances in MAPPERS, so the mapper returned by
            // getResponseMapper during load can be selected directly.
            resultFormat = new JComboBox<>(CreateProjectUserNodeSettings.MAPPERS);
            resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());

            panel.add(resultFormat, c);
        }

        c.gridy++;

        return panel;
    }

    private void updateComponents() {

    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.projectId(projectId.getText());
        nodeSettings.body(body.getTextArea().getText());
        // The cast relies on the box holding only ResponseMapper items; what is stored is the
        // mapper's identifier, not the object.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validation runs before anything is written, so a missing project id, an empty or
        // schema-violating body, or an empty format raises InvalidSettingsException and nothing is
        // saved.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        // Settings are loaded into nodeSettings first, which applies the defaults for missing
        // keys, and only then pushed into the widgets.
        nodeSettings.loadSettingsFrom(settings);
        projectId.setText(nodeSettings.projectId());
        body.getTextArea().setText(nodeSettings.body());
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        updateComponents();
    }
}
