/*
 * Builds the Options tab for creating a run on a thread. It offers a combo for the OpenAI-Beta
 * header value, a thread id field, an optional list of include values, a JSON body editor and a
 * response mapper choice. A private CreateRunNodeSettings instance sits between the stored
 * settings and the widgets: loadSettingsFrom copies settings into the widgets, and saveSettingsTo
 * copies them back, validates and writes. The include list can be switched on and off: its
 * checkbox and its clickable label both toggle it, and updateComponents keeps the list editor's
 * enabled state in step.
 */
package com.bratavan.nodes.openai.v1.operation.createrun;

import com.bratavan.nodes.openai.v1.ArrayInput;
import com.bratavan.nodes.openai.v1.LabelButton;
import com.bratavan.nodes.openai.v1.ResponseMapper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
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
 * <code>NodeDialog</code> for POST /threads/{thread_id}/runs
 * 
 * @see CreateRunNodeModel
 */
class CreateRunNodeDialog extends NodeDialogPane {

    /** Settings member to save settings to file. */
    private final CreateRunNodeSettings nodeSettings = new CreateRunNodeSettings();

    /**
     * New dialog pane for POST /threads/{thread_id}/runs.
     */
    CreateRunNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Lays out five rows on a three-column grid. Each row has a right-aligned label, a middle cell
     * holding an empty spacer or the include checkbox, and an input stretched over the remaining
     * width.
     */
    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        GridBagConstraints c = new GridBagConstraints();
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
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;

        // Only values from OPEN_AI_BETA_VALUES can be chosen, because a JComboBox is not editable
        // unless set so.
        openAIBeta = new JComboBox<>(CreateRunNodeSettings.OPEN_AI_BETA_VALUES);
        panel.add(openAIBeta, c);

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

        // The 30 sets the preferred width in columns; the field still stretches with its grid
        // cell.
        threadId = new JTextField(30);
        panel.add(threadId, c);

        c.gridy++;
        c.gridx = 0;

        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        LabelButton includeLabel = new LabelButton("Include[]:");
        panel.add(includeLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;

        includeEnabled = new JCheckBox();
        // A click on the checkbox has already changed its state, so the listener only brings the
        // list editor in step.
        includeEnabled.addActionListener(e -> updateComponents());
        // The label acts as a second toggle. Calling setSelected does not fire the checkbox's
        // action listeners, so updateComponents must be called here as well.
        includeLabel.addActionListener(e -> {
            includeEnabled.setSelected(!includeEnabled.isSelected());
            updateComponents();
        });
        panel.add(includeEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The list editor is offered INCLUDE_VALUES; its enabled state is left to
        // updateComponents.
        include = new ArrayInput(CreateRunNodeSettings.INCLUDE_VALUES);
        panel.add(include, c);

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

        final RSyntaxTextArea bodyTextArea = new RSyntaxTextArea();
        bodyTextArea.setCodeFoldingEnabled(true);
        bodyTextArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
        bodyTextArea.setAntiAliasingEnabled(true);
        // The field keeps the scroll pane, and the text is reached later through getTextArea().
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

        resultFormat = new JComboBox<>(CreateRunNodeSettings.MAPPERS);
        // ResponseMapper.ListCellRenderer draws each mapper entry in the combo.
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    private void updateComponents() {
        // Enables the list editor exactly when the checkbox is ticked. Nothing else links the two,
        // so this must run after every toggle and after loading.
        include.setEnabled(includeEnabled.isSelected());
    }

    private JComboBox<String> openAIBeta;

    private JTextField threadId;

    /**
     * Holds the include values, which are kept and saved even while the editor is disabled.
     */
    private ArrayInput include;
    private JCheckBox includeEnabled;

    private RTextScrollPane body;

    private JComboBox<ResponseMapper> resultFormat;

    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // The cast holds because the combo contains only the Strings of OPEN_AI_BETA_VALUES.
        nodeSettings.openAIBeta((String) openAIBeta.getSelectedItem());
        nodeSettings.threadId(threadId.getText());
        // Include values are saved whatever the checkbox state, so they are still there when the
        // checkbox is ticked again later; the model sends them only while includeEnabled is set.
        nodeSettings.include(include.getValues());
        nodeSettings.includeEnabled(includeEnabled.isSelected());
        nodeSettings.body(body.getTextArea().getText());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // Validation runs on the filled settings before writing, so a rejected value throws
        // InvalidSettingsException and nothing is written.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);

        // On a non-editable combo, setSelectedItem with a value not in the list leaves the current
        // selection unchanged.
        openAIBeta.setSelectedItem(nodeSettings.openAIBeta());
        threadId.setText(nodeSettings.threadId());
        include.setValues(nodeSettings.include());
        includeEnabled.setSelected(nodeSettings.includeEnabled());
        body.getTextArea().setText(nodeSettings.body());
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        // Runs last so the list editor's enabled state matches the checkbox value just loaded.
        updateComponents();
    }
}
