/*
 * Builds the node's settings dialog as one Options tab: a recipe id field, an optional normalize
 * flag, an optional rgb text value and a result format choice. Values pass through a private
 * settings object in both directions. loadSettingsFrom fills that object from the stored settings,
 * then copies it into the widgets. saveSettingsTo copies the widgets back into it, validates it
 * and writes it out. Each optional parameter has an enable checkbox in the middle column, and
 * updateComponents greys out the value widget whenever its checkbox is cleared.
 */
package com.bratavan.nodes.spoonacular.operation.recipetastebyidimage;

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

class RecipeTasteByIDImageNodeDialog extends NodeDialogPane {

    /**
     * Staging object between the widgets and the stored settings; it is a separate instance from
     * the one the node model holds.
     */
    private final RecipeTasteByIDImageNodeSettings nodeSettings = new RecipeTasteByIDImageNodeSettings();

    private JTextField id;

    private JCheckBox normalize;

    /**
     * When cleared, the model leaves the normalize query parameter out of the request entirely,
     * rather than sending it as false.
     */
    private JCheckBox normalizeEnabled;

    private JTextField rgb;

    /**
     * When cleared, the model leaves the rgb query parameter out of the request, whatever text the
     * rgb field holds.
     */
    private JCheckBox rgbEnabled;

    private JComboBox<ResponseMapper> resultFormat;

    RecipeTasteByIDImageNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        // Each row uses three columns: a right-aligned label, then an enable checkbox or an empty
        // placeholder, then the value widget, which takes all extra width because its weightx is
        // 1.
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;

        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton idLabel = new LabelButton("Id:");
        panel.add(idLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The id has no enable flag because the model always puts it in the path, so an empty
        // label fills the middle column to keep the grid aligned.
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        id = new JTextField(30);
        panel.add(id, c);

        c.gridy++;
        c.gridx = 0;

        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton normalizeLabel = new LabelButton("Normalize:");
        panel.add(normalizeLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        normalizeEnabled = new JCheckBox();
        normalizeEnabled.addActionListener(e -> updateComponents());
        // Clicking the label toggles the enable checkbox. JCheckBox.setSelected does not fire the
        // checkbox's own action listener, so updateComponents has to be called here as well.
        normalizeLabel.addActionListener(e -> {
            normalizeEnabled.setSelected(!normalizeEnabled.isSelected());
            updateComponents();
        });
        panel.add(normalizeEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // When ticked, this sends normalize=true; when unticked, it sends false, but only if
        // normalizeEnabled is ticked.
        normalize = new JCheckBox("true");
        panel.add(normalize, c);

        c.gridy++;
        c.gridx = 0;

        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton rgbLabel = new LabelButton("Rgb:");
        panel.add(rgbLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        rgbEnabled = new JCheckBox();
        rgbEnabled.addActionListener(e -> updateComponents());
        rgbLabel.addActionListener(e -> {
            rgbEnabled.setSelected(!rgbEnabled.isSelected());
            updateComponents();
        });
        panel.add(rgbEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        rgb = new JTextField(30);
        panel.add(rgb, c);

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
        // The choices come straight from MAPPERS, so the combo box holds the same mapper instances
        // that getResponseMapper returns.
        resultFormat = new JComboBox<>(RecipeTasteByIDImageNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;
        return panel;
    }

    /**
     * Enables each value widget only while its enable checkbox is ticked; a disabled widget keeps
     * its value.
     */
    private void updateComponents() {
        normalize.setEnabled(normalizeEnabled.isSelected());
        rgb.setEnabled(rgbEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // Values from disabled widgets are saved too, so they come back when their checkbox is
        // ticked again. validateSettings runs before anything is written, so a missing result
        // format aborts the save with InvalidSettingsException.
        nodeSettings.id(id.getText());
        nodeSettings.normalize(normalize.isSelected());
        nodeSettings.normalizeEnabled(normalizeEnabled.isSelected());
        nodeSettings.rgb(rgb.getText());
        nodeSettings.rgbEnabled(rgbEnabled.isSelected());
        // Only the mapper's identifier string is stored; getResponseMapper later resolves it back
        // to a mapper from MAPPERS.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        // Order matters: the stored settings go into nodeSettings first, then into the widgets,
        // and updateComponents runs last so that the enabled states match the loaded flags. The
        // port specs are not used.
        nodeSettings.loadSettingsFrom(settings);
        id.setText(nodeSettings.id());
        normalize.setSelected(nodeSettings.normalize());
        normalizeEnabled.setSelected(nodeSettings.normalizeEnabled());
        rgb.setText(nodeSettings.rgb());
        rgbEnabled.setSelected(nodeSettings.rgbEnabled());
        // Selection works because the returned mapper is an element of MAPPERS, the same array
        // that filled the combo box.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
