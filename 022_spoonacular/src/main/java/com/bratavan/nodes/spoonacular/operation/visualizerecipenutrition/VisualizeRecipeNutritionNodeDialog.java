/*
 * Builds the node's configuration pane as a single Options tab, laid out as a grid of rows. Each
 * row holds a label, then a checkbox or a blank placeholder, then an input widget. Content type,
 * accept and language each pair a combo box with an enabled checkbox, and updateComponents greys
 * out a combo whenever its box is unticked. loadSettingsFrom copies stored settings into the
 * widgets, and saveSettingsTo copies the widgets back, validates them and writes them out, both
 * going through the one nodeSettings instance the dialog keeps.
 */
package com.bratavan.nodes.spoonacular.operation.visualizerecipenutrition;

import com.bratavan.nodes.spoonacular.LabelButton;
import com.bratavan.nodes.spoonacular.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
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

class VisualizeRecipeNutritionNodeDialog extends NodeDialogPane {

    /**
     * Reused for every load and save; saveSettingsTo overwrites all eight of its values before
     * writing, so nothing left over from an earlier load leaks into the output.
     */
    private final VisualizeRecipeNutritionNodeSettings nodeSettings = new VisualizeRecipeNutritionNodeSettings();

    private JComboBox<String> contentType;

    private JCheckBox contentTypeEnabled;

    private JComboBox<String> accept;

    private JCheckBox acceptEnabled;

    private JComboBox<String> language;

    private JCheckBox languageEnabled;

    private JTextField body;

    /**
     * The choices are the MAPPERS objects themselves; only the chosen mapper's identifier string
     * is stored in the settings.
     */
    private JComboBox<ResponseMapper> resultFormat;

    VisualizeRecipeNutritionNodeDialog() {
        super();

        addTab("Options", createOptionsPanel());
    }

    /**
     * Each row resets gridx to 0 and advances gridy. The label column is anchored east and does
     * not stretch, and the middle column holds the checkbox anchored west. Only the third column
     * gets weightx 1, so it absorbs all extra width.
     */
    private Component createOptionsPanel() {
        final var pane = new JPanel(new GridBagLayout());
        pane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final var c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;

        c.weightx = 0D;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var contentTypeLabel = new LabelButton("Content Type:");
        pane.add(contentTypeLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        contentTypeEnabled = new JCheckBox();
        contentTypeEnabled.addActionListener(e -> { updateComponents(); });
        // Clicking the label flips the checkbox in code, and setSelected fires no action event, so
        // updateComponents has to be called here as well or the combo's enabled state would lag
        // behind the box.
        contentTypeLabel.addActionListener(e -> { contentTypeEnabled.setSelected(!contentTypeEnabled.isSelected()); updateComponents(); });
        pane.add(contentTypeEnabled, c);

        c.gridx++;
        c.weightx = 1D;
        c.fill = GridBagConstraints.HORIZONTAL;
        contentType = new JComboBox<String>(VisualizeRecipeNutritionNodeSettings.CONTENT_TYPE_VALUES);
        pane.add(contentType, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0D;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var acceptLabel = new LabelButton("Accept:");
        pane.add(acceptLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        acceptEnabled = new JCheckBox();
        acceptEnabled.addActionListener(e -> { updateComponents(); });
        acceptLabel.addActionListener(e -> { acceptEnabled.setSelected(!acceptEnabled.isSelected()); updateComponents(); });
        pane.add(acceptEnabled, c);

        c.gridx++;
        c.weightx = 1D;
        c.fill = GridBagConstraints.HORIZONTAL;
        accept = new JComboBox<String>(VisualizeRecipeNutritionNodeSettings.ACCEPT_VALUES);
        pane.add(accept, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0D;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var languageLabel = new LabelButton("Language:");
        pane.add(languageLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        languageEnabled = new JCheckBox();
        languageEnabled.addActionListener(e -> { updateComponents(); });
        languageLabel.addActionListener(e -> { languageEnabled.setSelected(!languageEnabled.isSelected()); updateComponents(); });
        pane.add(languageEnabled, c);

        c.gridx++;
        c.weightx = 1D;
        c.fill = GridBagConstraints.HORIZONTAL;
        language = new JComboBox<String>(VisualizeRecipeNutritionNodeSettings.LANGUAGE_VALUES);
        pane.add(language, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0D;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var bodyLabel = new LabelButton("Body:");
        pane.add(bodyLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // An empty label fills the checkbox column on this row, which has no enable flag, so the
        // Body field lines up in the third column with the combo boxes above.
        final var bodyJSONLabel = new JLabel("");
        pane.add(bodyJSONLabel, c);

        c.gridx++;
        c.weightx = 1D;
        c.fill = GridBagConstraints.HORIZONTAL;
        body = new JTextField(30);
        pane.add(body, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0D;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        pane.add(new LabelButton("Result Format:"), c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The same empty placeholder keeps the result format combo in the third column.
        final var resultFormatLabel = new JLabel("");
        pane.add(resultFormatLabel, c);

        c.gridx++;
        c.weightx = 1D;
        c.fill = GridBagConstraints.HORIZONTAL;
        resultFormat = new JComboBox<>(VisualizeRecipeNutritionNodeSettings.MAPPERS);
        // The items are ResponseMapper objects rather than strings, so this renderer decides how
        // each one is shown in the list.
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        pane.add(resultFormat, c);

        c.gridy++;
        return pane;
    }

	/**
	 * A combo stays enabled only while its checkbox is ticked; its selection is kept either way,
	 * so unticking does not lose the chosen value.
	 */
	private void updateComponents() {
		contentType.setEnabled(contentTypeEnabled.isSelected());
		accept.setEnabled(acceptEnabled.isSelected());
		language.setEnabled(languageEnabled.isSelected());
	}

    /**
     * Copies all eight widget values into nodeSettings, including those from disabled combos, so
     * the last choice survives an untick. validateSettings throws InvalidSettingsException when
     * the result format identifier is null or empty, and that aborts the save before anything is
     * written to settings.
     */
    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.contentType((String) contentType.getSelectedItem());
        nodeSettings.contentTypeEnabled(contentTypeEnabled.isSelected());
        nodeSettings.accept((String) accept.getSelectedItem());
        nodeSettings.acceptEnabled(acceptEnabled.isSelected());
        nodeSettings.language((String) language.getSelectedItem());
        nodeSettings.languageEnabled(languageEnabled.isSelected());
        nodeSettings.body(body.getText());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Fills nodeSettings first, then pushes each value into its widget. On these non-editable
     * combo boxes, setSelectedItem leaves the selection unchanged if the stored string is not
     * among the listed values. getResponseMapper throws if the stored identifier matches no entry
     * in MAPPERS. updateComponents runs last because calling setSelected on the checkboxes fires
     * no action event.
     */
    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);

        contentType.setSelectedItem(nodeSettings.contentType());
        contentTypeEnabled.setSelected(nodeSettings.contentTypeEnabled());
        accept.setSelectedItem(nodeSettings.accept());
        acceptEnabled.setSelected(nodeSettings.acceptEnabled());
        language.setSelectedItem(nodeSettings.language());
        languageEnabled.setSelected(nodeSettings.languageEnabled());
        body.setText(nodeSettings.body());
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
