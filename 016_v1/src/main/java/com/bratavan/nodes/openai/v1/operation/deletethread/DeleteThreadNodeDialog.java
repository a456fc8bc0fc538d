/*
 * Swing options dialog that edits a settings object shared in type with the node model. It shows
 * three rows, for the OpenAI-Beta value, the thread id and the result format. Each row is a label,
 * an empty spacer and a stretching input. On load, the stored settings are read into the object
 * and pushed into the widgets. On save, the widgets are copied back into the object, which is
 * validated and then written, so the dialog and the model exchange only the persisted keys.
 */
package com.bratavan.nodes.openai.v1.operation.deletethread;

import com.bratavan.nodes.openai.v1.LabelButton;
import com.bratavan.nodes.openai.v1.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * Node dialog of the "Delete Thread" node.
 */
class DeleteThreadNodeDialog extends NodeDialogPane {

    /**
     * Holds the values between the widgets and the persisted settings; both directions go through
     * it instead of writing widgets to the settings directly.
     */
    private final DeleteThreadNodeSettings nodeSettings = new DeleteThreadNodeSettings();
    private JComboBox<String> openAIBeta;
    private JTextField threadId;
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * Builds the widgets once here, so the load and save methods can assume the component fields
     * are non-null.
     */
    DeleteThreadNodeDialog() {
        addTab("Options", this.createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final var panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final var constraints = new GridBagConstraints();
        constraints.insets = new Insets(2, 2, 2, 2);
        // One constraints object is reused for all rows: each row moves gridy down by one and
        // resets gridx, weight, fill and anchor, because values left from the previous row's input
        // column would otherwise carry over to the next label.
        constraints.gridy = 0;

        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;

        final var openAIBetaLabel = new LabelButton("OpenAI Beta:");

        panel.add(openAIBetaLabel, constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        // The empty label fills the middle column so every input lands in column 2 and the three
        // rows stay aligned.
        panel.add(new JLabel(""), constraints);

        constraints.gridx++;
        // Only the input column gets weight 1, so extra dialog width widens the inputs while
        // labels keep their preferred size.
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        this.openAIBeta = new JComboBox<>(DeleteThreadNodeSettings.OPEN_AI_BETA_VALUES);
        panel.add(this.openAIBeta, constraints);

        constraints.gridy++;

        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;

        final var threadIdLabel = new LabelButton("Thread Id:");

        panel.add(threadIdLabel, constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), constraints);

        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        this.threadId = new JTextField(30);

        panel.add(this.threadId, constraints);

        constraints.gridy++;

        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;

        panel.add(new LabelButton("Result Format:"), constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), constraints);

        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        this.resultFormat = new JComboBox<>(DeleteThreadNodeSettings.MAPPERS);
        // The custom renderer controls how each mapper is displayed in the list.
        this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(this.resultFormat, constraints);

        constraints.gridy++;

        return panel;
    }

    /**
     * Called after loading as a hook for widgets that depend on other values; none do here.
     */
    private void updateComponents() {
        // Nothing
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // Fields are set first and validation runs after, so an empty OpenAI-Beta, thread id or
        // result format throws InvalidSettingsException before anything reaches the settings
        // writer.
        this.nodeSettings.openAIBeta( (String) this.openAIBeta.getSelectedItem());
        this.nodeSettings.threadId(this.threadId.getText());
        // Only the mapper's identifier string is stored; it is mapped back to a mapper object when
        // loading.
        this.nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());
        this.nodeSettings.validateSettings();
        this.nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
        throws NotConfigurableException {
        this.nodeSettings.loadSettingsFrom(settings);
        this.openAIBeta.setSelectedItem(this.nodeSettings.openAIBeta());
        this.threadId.setText(this.nodeSettings.threadId());
        // getResponseMapper returns an element of MAPPERS, the same instances that fill the combo
        // box, so the selection matches. It throws if the stored format matches no mapper
        // identifier.
        this.resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());
        this.updateComponents();
    }

}
