/*
 * Builds the node's single "Options" tab and moves values between its widgets and a
 * ModifyRunNodeSettings instance owned by the dialog. loadSettingsFrom fills that settings object
 * from the stored node settings and then pushes each value into its widget. saveSettingsTo reads
 * the widgets back into the same object, validates it and writes it out. The combo boxes take
 * their choices from the settings class's static arrays, and the constructor builds the panel, so
 * every widget field is assigned before the framework calls load or save.
 */
package com.bratavan.nodes.openai.v1.operation.modifyrun;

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
 * <code>NodeDialog</code> for the "Run" node.
 * Modifies a run.
 *
 */
class ModifyRunNodeDialog extends NodeDialogPane {

    /**
     * Staging object for load and save; it is separate from the instance the node model keeps, and
     * values reach the model only through the saved NodeSettings.
     */
    private final ModifyRunNodeSettings nodeSettings;

    private JComboBox<String> openAIBeta;

    private JTextField threadId;

    private JTextField runId;

    /**
     * Only handle kept on the JSON editor; load and save reach its text through getTextArea().
     */
    private RTextScrollPane body;

    private JComboBox<ResponseMapper> resultFormat;


    /**
     * New pane for configuring the node dialog.
     */
    ModifyRunNodeDialog() {
        // A fresh settings object starts with the class defaults until loadSettingsFrom replaces
        // them.
        nodeSettings = new ModifyRunNodeSettings();

        addTab("Options", createOptionsPanel());
    }

    /**
     * Lays out five rows in a three-column grid: a right-anchored label, an empty spacer label,
     * and the input stretched with weightx 1. The one GridBagConstraints object is reused for
     * every add, and GridBagLayout stores a copy of it on each add. Each row therefore resets
     * gridx, weightx, fill and anchor first, or the previous row's stretch and anchor would spill
     * into the label column.
     */
    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        LabelButton openAIBetaLabel = new LabelButton("OpenAI Beta:");
        panel.add(openAIBetaLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // Empty label that fills column 1 so every input lines up in column 2.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        openAIBeta = new JComboBox<>(ModifyRunNodeSettings.OPEN_AI_BETA_VALUES);
        panel.add(openAIBeta, c);
        // Advances to the next row; the next block then rewinds gridx to 0.
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton threadIdLabel = new LabelButton("Thread Id:");
        panel.add(threadIdLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        threadId = new JTextField(30);
        panel.add(threadId, c);
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton runIdLabel = new LabelButton("Run Id:");
        panel.add(runIdLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        runId = new JTextField(30);
        panel.add(runId, c);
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
        // JSON highlighting and folding for the request body; on save this text is checked against
        // the body schema.
        RSyntaxTextArea bodyTextArea = new RSyntaxTextArea();
        bodyTextArea.setCodeFoldingEnabled(true);
        bodyTextArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
        bodyTextArea.setAntiAliasingEnabled(true);
        body = new RTextScrollPane(bodyTextArea);
        // weighty stays 0, so the editor keeps its preferred 300 px height and stretches only
        // horizontally.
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
        // Lists the same MAPPERS array that getResponseMapper searches, so any selected entry can
        // be resolved again by its identifier.
        resultFormat = new JComboBox<>(ModifyRunNodeSettings.MAPPERS);
        // ResponseMapper's own renderer controls how each entry is displayed, instead of the
        // default toString.
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;

        return panel;
    }

    private void updateComponents() {}

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // Copies the widgets into the settings first, so that validation below checks exactly what
        // the user entered.
        nodeSettings.openAIBeta((String) openAIBeta.getSelectedItem());
        nodeSettings.threadId(threadId.getText());
        nodeSettings.runId(runId.getText());
        nodeSettings.body(body.getTextArea().getText());
        // Stores only the mapper's identifier; getResponseMapper turns it back into the mapper
        // object.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // A validation failure throws before anything is written, so invalid input never reaches
        // the stored settings.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        // Loads the stored settings first, so the getters below return stored values or the class
        // defaults.
        nodeSettings.loadSettingsFrom(settings);

        // The combo box is not editable, so a value that is not in its list leaves the current
        // selection unchanged.
        openAIBeta.setSelectedItem(nodeSettings.openAIBeta());
        threadId.setText(nodeSettings.threadId());
        runId.setText(nodeSettings.runId());
        body.getTextArea().setText(nodeSettings.body());
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
