/*
 * Builds the options dialog for the tool-output submission node. Its rows hold an OpenAI Beta
 * header chooser, thread and run id fields, a JSON body editor and a result-format chooser.
 * Opening the dialog loads KNIME settings into a private SubmitToolOuputsToRunNodeSettings and
 * copies each value into its widget. Applying copies every widget back, validates and saves.
 * Widget values reach the node model only through the NodeSettings written here.
 */
package com.bratavan.nodes.openai.v1.operation.submittoolouputstorun;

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

class SubmitToolOuputsToRunNodeDialog extends NodeDialogPane {

    /**
     * Dialog-side staging object, separate from the model's instance; it is overwritten on each
     * load and each save.
     */
    private final SubmitToolOuputsToRunNodeSettings nodeSettings = new SubmitToolOuputsToRunNodeSettings();


    // Options

    private JComboBox<String> openAIBeta;

    private JTextField threadId;

    private JTextField runId;

    private RTextScrollPane body;

    private JComboBox<ResponseMapper> resultFormat;


    SubmitToolOuputsToRunNodeDialog() {

        addTab("Options", this.createOptionsPanel());

    }

    private Component createOptionsPanel() {

        final var panel = new JPanel(new GridBagLayout()); {

            panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

            // One constraints object serves every cell, so each row starts by resetting gridx,
            // weightx, fill and anchor; otherwise the previous row's input settings would carry
            // over to its label.
            final var c = new GridBagConstraints(); {

                c.insets = new Insets(2, 2, 2, 2);

                // 1st row
                c.gridy = 0;

                // 1st column
                c.gridx = 0;
                c.weightx = 0;
                c.fill = GridBagConstraints.NONE;
                // Column one holds a right-aligned label that keeps its natural width because
                // weightx is 0.
                c.anchor = GridBagConstraints.EAST;

                final var openAIBetaLabel = new LabelButton("OpenAI Beta:");
                panel.add(openAIBetaLabel, c);
                c.gridx++;

                c.anchor = GridBagConstraints.WEST;
                // An empty spacer label that keeps every input in the third column.
                panel.add(new JLabel(""), c);
                c.gridx++;

                // 3rd column
                c.weightx = 1.0;
                // weightx 1.0 gives all spare width to the input column, and HORIZONTAL fill
                // stretches the field across it.
                c.fill = GridBagConstraints.HORIZONTAL;

                // Lists the fixed choices from the settings class; the box is not editable, so the
                // user can pick only one of these values.
                this.openAIBeta = new JComboBox<>(SubmitToolOuputsToRunNodeSettings.OPEN_AI_BETA_VALUES);
                panel.add(this.openAIBeta, c);

                c.gridy++;

                // 1st column
                c.gridx = 0;
                c.weightx = 0;
                c.fill = GridBagConstraints.NONE;
                c.anchor = GridBagConstraints.EAST;

                final var threadIdLabel = new LabelButton("Thread Id:");
                panel.add(threadIdLabel, c);
                c.gridx++;

                c.anchor = GridBagConstraints.WEST;
                panel.add(new JLabel(""), c);
                c.gridx++;

                // 3rd column
                c.weightx = 1.0;
                c.fill = GridBagConstraints.HORIZONTAL;

                this.threadId = new JTextField(30);
                panel.add(this.threadId, c);

                c.gridy++;

                // 1st column
                c.gridx = 0;
                c.weightx = 0;
                c.fill = GridBagConstraints.NONE;
                c.anchor = GridBagConstraints.EAST;

                final var runIdLabel = new LabelButton("Run Id:");
                panel.add(runIdLabel, c);
                c.gridx++;

                c.anchor = GridBagConstraints.WEST;
                panel.add(new JLabel(""), c);
                c.gridx++;

                // 3rd column
                c.weightx = 1.0;
                c.fill = GridBagConstraints.HORIZONTAL;

                this.runId = new JTextField(30);
                panel.add(this.runId, c);

                c.gridy++;

                // 1st column
                c.gridx = 0;
                c.weightx = 0;
                c.fill = GridBagConstraints.NONE;
                c.anchor = GridBagConstraints.EAST;

                final var bodyLabel = new LabelButton("Body:");
                panel.add(bodyLabel, c);
                c.gridx++;

                c.anchor = GridBagConstraints.WEST;
                panel.add(new JLabel(""), c);
                c.gridx++;

                // 3rd column
                c.weightx = 1.0;
                // Only horizontal fill is set and weighty stays 0, so the editor widens with the
                // dialog but keeps its 300-pixel preferred height.
                c.fill = GridBagConstraints.HORIZONTAL;

                // JSON editor
                final RSyntaxTextArea textArea = new RSyntaxTextArea();
                // The editor highlights JSON syntax and can fold JSON blocks; RTextScrollPane adds
                // scrolling and a line-number gutter.
                textArea.setCodeFoldingEnabled(true);
                textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
                textArea.setAntiAliasingEnabled(true);
                this.body = new RTextScrollPane(textArea);
                this.body.setPreferredSize(new Dimension(400, 300));
                panel.add(this.body, c);

                c.gridy++;

                // 1st column
                c.gridx = 0;
                c.weightx = 0;
                c.fill = GridBagConstraints.NONE;
                c.anchor = GridBagConstraints.EAST;

                panel.add(new LabelButton("Result Format:"), c);
                c.gridx++;

                c.anchor = GridBagConstraints.WEST;
                panel.add(new JLabel(""), c);
                c.gridx++;

                // 3rd column
                c.weightx = 1.0;
                c.fill = GridBagConstraints.HORIZONTAL;

                // Filled from the static MAPPERS array, so loadSettingsFrom can select the exact
                // instance that getResponseMapper returns.
                this.resultFormat = new JComboBox<>(SubmitToolOuputsToRunNodeSettings.MAPPERS);
                this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
                panel.add(this.resultFormat, c);

                c.gridy++;

            }

        }

        return panel;

    }

    private void updateComponents() {

    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings)
            throws InvalidSettingsException {

        // Each widget's current value is copied into the staging object before validation, so
        // validation sees exactly what the user entered.
        nodeSettings.openAIBeta((String) this.openAIBeta.getSelectedItem());
        nodeSettings.threadId(this.threadId.getText());
        nodeSettings.runId(this.runId.getText());
        // The body is taken as raw editor text; nothing here checks whether it is valid JSON.
        nodeSettings.body(this.body.getTextArea().getText());
        nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());


        // A failing validation throws InvalidSettingsException before saveSettingsTo runs, so no
        // partial settings are written.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);

    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {

        nodeSettings.loadSettingsFrom(settings);

        // For a non-editable JComboBox, a stored value that is not in the list leaves the current
        // selection unchanged.
        this.openAIBeta.setSelectedItem(nodeSettings.openAIBeta());
        this.threadId.setText(nodeSettings.threadId());
        this.runId.setText(nodeSettings.runId());
        this.body.getTextArea().setText(nodeSettings.body());

        // getResponseMapper resolves the stored identifier to an entry of MAPPERS and throws
        // NoSuchElementException if none matches.
        this.resultFormat.setSelectedItem(nodeSettings.getResponseMapper());


        this.updateComponents();

    }

}
