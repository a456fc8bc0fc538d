/*
 * Builds the Swing options tab for the image-variation node and copies values between its widgets
 * and a `CreateImageVariationNodeSettings` instance. Each optional parameter gets one row: a
 * clickable label, an enable checkbox and an input. Toggling either the label or the checkbox
 * calls `updateComponents`, which greys the input out while its box is unchecked. On load, the
 * stored settings fill the widgets. On save, the widget values go back into the settings, which
 * are validated before being written.
 */
package com.bratavan.nodes.openai.v1.operation.createimagevariation;

import com.bratavan.nodes.openai.v1.FilePicker;
import com.bratavan.nodes.openai.v1.LabelButton;
import com.bratavan.nodes.openai.v1.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class CreateImageVariationNodeDialog extends NodeDialogPane {

    /**
     * This instance is only a staging area between the widgets and the node settings objects. The
     * dialog reads and writes it in full on every load and save, so it holds no state of its own
     * across calls.
     */
    private final CreateImageVariationNodeSettings nodeSettings = new CreateImageVariationNodeSettings();

    private FilePicker image;

    private JTextField model;

    private JCheckBox modelEnabled;

    private JSpinner n;

    private JCheckBox nEnabled;

    private JComboBox<String> responseFormat;

    private JCheckBox responseFormatEnabled;

    private JComboBox<String> size;

    private JCheckBox sizeEnabled;

    private JTextField user;

    private JCheckBox userEnabled;

    private JComboBox<ResponseMapper> resultFormat;

    CreateImageVariationNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        // Every row uses the same three columns: a right-aligned label in column 0, a checkbox or
        // placeholder in column 1, and a horizontally stretching input in column 2 that takes all
        // the extra width through `weightx` 1.0.
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton imageLabel = new LabelButton("Image:");
        panel.add(imageLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty label fills the checkbox column for this required parameter, so the file
        // picker still lines up in column 2 with the other inputs.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        image = new FilePicker();
        panel.add(image, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        var modelLabel = new LabelButton("Model:");
        panel.add(modelLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        modelEnabled = new JCheckBox();
        modelEnabled.addActionListener((e) -> updateComponents());
        // `setSelected` does not fire the checkbox's action listeners. Without the explicit
        // `updateComponents` call, clicking the label would flip the box but leave the input's
        // enabled state stale.
        modelLabel.addActionListener(e -> {
            modelEnabled.setSelected(!modelEnabled.isSelected());
            updateComponents();
        });
        panel.add(modelEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        model = new JTextField(30);
        panel.add(model, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton nLabel = new LabelButton("N:");
        panel.add(nLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        nEnabled = new JCheckBox();
        nEnabled.addActionListener(e -> updateComponents());
        nLabel.addActionListener(e -> {
            nEnabled.setSelected(!nEnabled.isSelected());
            updateComponents();
        });
        panel.add(nEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The spinner takes its start value and bounds from the settings class and steps by 1.
        // Because all its values are Integers, the `(Integer)` cast in `saveSettingsTo` holds.
        n = new JSpinner(new SpinnerNumberModel(CreateImageVariationNodeSettings.N_DEFAULT_VALUE,
                CreateImageVariationNodeSettings.N_MINIMUM_VALUE, CreateImageVariationNodeSettings.N_MAXIMUM_VALUE,
                Integer.valueOf(1)));
        panel.add(n, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton responseFormatLabel = new LabelButton("Response Format:");
        panel.add(responseFormatLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        responseFormatEnabled = new JCheckBox();
        responseFormatEnabled.addActionListener(e -> updateComponents());
        responseFormatLabel.addActionListener(e -> {
            responseFormatEnabled.setSelected(!responseFormatEnabled.isSelected());
            updateComponents();
        });
        panel.add(responseFormatEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        responseFormat = new JComboBox<>(CreateImageVariationNodeSettings.RESPONSE_FORMAT_VALUES);
        panel.add(responseFormat, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton sizeLabel = new LabelButton("Size:");
        panel.add(sizeLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        sizeEnabled = new JCheckBox();
        sizeEnabled.addActionListener(e -> updateComponents());
        sizeLabel.addActionListener(e -> {
            sizeEnabled.setSelected(!sizeEnabled.isSelected());
            updateComponents();
        });
        panel.add(sizeEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        size = new JComboBox<>(CreateImageVariationNodeSettings.SIZE_VALUES);
        panel.add(size, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton userLabel = new LabelButton("User:");
        panel.add(userLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        userEnabled = new JCheckBox();
        userEnabled.addActionListener(e -> updateComponents());
        userLabel.addActionListener(e -> {
            userEnabled.setSelected(!userEnabled.isSelected());
            updateComponents();
        });
        panel.add(userEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        user = new JTextField(30);
        panel.add(user, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton resultLabel = new LabelButton("Result Format:");
        panel.add(resultLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The placeholder is here because the result format has no enable flag and is always sent.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The combo box holds the mapper objects themselves. The renderer decides how they are
        // shown, and only the selected mapper's `identifier` is stored in the settings.
        resultFormat = new JComboBox<>(CreateImageVariationNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;
        return panel;
    }

    /**
     * Only the five optional inputs are switched here. The image picker and the result-format box
     * are never disabled.
     */
    private void updateComponents() {
        model.setEnabled(modelEnabled.isSelected());
        n.setEnabled(nEnabled.isSelected());
        responseFormat.setEnabled(responseFormatEnabled.isSelected());
        size.setEnabled(sizeEnabled.isSelected());
        user.setEnabled(userEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.image(image.getFile());
        // Values of disabled fields are stored too, together with a false flag, so they reappear
        // the next time the dialog opens.
        nodeSettings.model(model.getText());
        nodeSettings.modelEnabled(modelEnabled.isSelected());
        nodeSettings.n((Integer) n.getValue());
        nodeSettings.nEnabled(nEnabled.isSelected());
        nodeSettings.responseFormat((String) responseFormat.getSelectedItem());
        nodeSettings.responseFormatEnabled(responseFormatEnabled.isSelected());
        nodeSettings.size((String) size.getSelectedItem());
        nodeSettings.sizeEnabled(sizeEnabled.isSelected());
        nodeSettings.user(user.getText());
        nodeSettings.userEnabled(userEnabled.isSelected());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        image.setFile(nodeSettings.image());
        model.setText(nodeSettings.model());
        modelEnabled.setSelected(nodeSettings.modelEnabled());
        n.setValue(nodeSettings.n());
        nEnabled.setSelected(nodeSettings.nEnabled());
        // For this non-editable combo box, a stored string that is not among the choices leaves
        // the current selection unchanged.
        responseFormat.setSelectedItem(nodeSettings.responseFormat());
        responseFormatEnabled.setSelected(nodeSettings.responseFormatEnabled());
        size.setSelectedItem(nodeSettings.size());
        sizeEnabled.setSelected(nodeSettings.sizeEnabled());
        user.setText(nodeSettings.user());
        userEnabled.setSelected(nodeSettings.userEnabled());
        // `getResponseMapper` throws `NoSuchElementException` when the stored identifier matches
        // no mapper.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // This runs last so that each input's enabled state follows the checkbox states just
        // loaded.
        updateComponents();
    }

}
