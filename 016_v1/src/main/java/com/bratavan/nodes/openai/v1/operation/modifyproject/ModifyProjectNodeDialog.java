/*
 * Builds the Swing options tab for the project modification node and copies values between its
 * three inputs and a private ModifyProjectNodeSettings. Each row of the grid holds a right-aligned
 * label, an empty spacer label and an input that stretches with the dialog. Loading fills the
 * settings object first and then the widgets. Saving copies the widgets into the settings object,
 * validates it and only then writes, so a failed check stops the write.
 */
package com.bratavan.nodes.openai.v1.operation.modifyproject;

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
 * <code>NodeDialog</code> for the OpenAI “Modify project” Node.
 *
 * @see NodeDialogPane
 */
class ModifyProjectNodeDialog extends NodeDialogPane {

    /**
     * New pane for configuring the node dialog.
     */
    ModifyProjectNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Staging copy through which every load and save of the dialog passes.
     */
    private final ModifyProjectNodeSettings nodeSettings = new ModifyProjectNodeSettings();

    private JTextField projectId;

    private RTextScrollPane body;

    private JComboBox<ResponseMapper> resultFormat;

    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // The same constraints object is reused for every cell, so each row must reset gridx,
        // weightx, fill and anchor. If one reset is missed, the input column's stretch carries
        // over into the next label.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        LabelButton projectLabel = new LabelButton("Project Id:");
        panel.add(projectLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;

        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;

        projectId = new JTextField(30);
        panel.add(projectId, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        LabelButton bodyLabel = new LabelButton("Body:");
        panel.add(bodyLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;

        // The body editor uses JSON highlighting with code folding, and the 400 by 300 preferred
        // size sets the space it asks for in the grid.
        RSyntaxTextArea bodyTextArea = new RSyntaxTextArea();
        bodyTextArea.setCodeFoldingEnabled(true);
        bodyTextArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
        bodyTextArea.setAntiAliasingEnabled(true);
        body = new RTextScrollPane(bodyTextArea);
        body.setPreferredSize(new Dimension(400, 300));
        panel.add(body, c);


        c.gridy++;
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
        // The combo box is built from the same MAPPERS array that getResponseMapper searches, so
        // the object selected on load is one of these entries.
        resultFormat = new JComboBox<>(ModifyProjectNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);


        c.gridy++;


        return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.projectId(projectId.getText());
        nodeSettings.body(body.getTextArea().getText());
        // Only the mapper's identifier is stored; getResponseMapper maps it back to a MAPPERS
        // entry.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // An InvalidSettingsException here leaves the settings unwritten and carries the message
        // of the first failed check.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        // The widgets are filled from the settings object's getters, so keys absent from the
        // stored settings show their defaults.
        nodeSettings.loadSettingsFrom(settings);
        projectId.setText(nodeSettings.projectId());
        body.getTextArea().setText(nodeSettings.body());
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }

}
