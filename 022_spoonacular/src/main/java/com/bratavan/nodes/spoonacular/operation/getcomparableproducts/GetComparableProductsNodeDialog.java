/*
 * Builds the Swing options tab for the comparable-products node: a text field for the UPC and a
 * combo box of the settings' response mappers, laid out in two grid rows. loadSettingsFrom fills a
 * private settings object from the saved settings and copies its values into the widgets.
 * saveSettingsTo copies the widget values back, validates them and writes them, so a validation
 * failure stops the settings from being applied.
 */
package com.bratavan.nodes.spoonacular.operation.getcomparableproducts;

import com.bratavan.nodes.spoonacular.LabelButton;
import com.bratavan.nodes.spoonacular.ResponseMapper;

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
 * <code>NodeDialog</code> for the "GetComparableProducts" Node.
 *
 *
 * @noreference This class is not intended to be referenced by clients.
 */
@SuppressWarnings("restriction")
class GetComparableProductsNodeDialog extends NodeDialogPane {

    /**
     * This copy of the settings is used only to move values between the saved settings and the
     * widgets.
     */
    private final GetComparableProductsNodeSettings nodeSettings;
    
    private JTextField upc;
    private JComboBox<ResponseMapper> resultFormat;
    
    /**
     * New pane for configuring the node dialog.
     */
    GetComparableProductsNodeDialog() {
        nodeSettings = new GetComparableProductsNodeSettings();
        
        addTab("Options", createOptionsPanel());
    }
    
    private Component createOptionsPanel() {
        
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        
        // One constraints object is reused for every cell. Each row resets gridx, weightx, fill
        // and anchor before adding its cells, so values left over from the previous cell do not
        // carry into it.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;        
        
        // Upc
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton label;
    	label = new LabelButton("Upc:");
        panel.add(label, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty middle label keeps both rows at three columns: label, spacer and editor.
        panel.add(new JLabel(""), c);
        
        c.gridx++;
        // Only the editor column gets horizontal weight, so any extra width goes to the input.
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        upc = new JTextField(30);
        panel.add(upc, c);

        // resultFormat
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
        // The combo box holds the mapper objects themselves. The custom renderer displays them,
        // and only the identifier is taken when saving.
        resultFormat = new JComboBox<>(GetComparableProductsNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;
        
        return panel;
    }
    
    private void updateComponents() {
    }

	@Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.upc(upc.getText());
// The selected item is cast back to ResponseMapper, and only its identifier is stored.
nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
    	
        // Validation runs after the widget values are copied in, so it checks what the user
        // entered. If it throws, nothing is written.
        nodeSettings.validateSettings();
        
        nodeSettings.saveSettingsTo(settings);
    }

	@Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
        throws NotConfigurableException {
		
		nodeSettings.loadSettingsFrom(settings);
    	
		upc.setText(nodeSettings.upc());
// The mapper is looked up from the stored format. If no mapper matches, getResponseMapper throws
// NoSuchElementException while the dialog loads.
resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        updateComponents();
    }
    
}
